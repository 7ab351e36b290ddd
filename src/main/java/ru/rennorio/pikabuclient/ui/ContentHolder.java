/*
 * Wraps one Serializable value so it can be passed around as a single Serializable object.
 */
package ru.rennorio.pikabuclient.ui;

import java.io.Serializable;

public class ContentHolder<T extends Serializable> implements Serializable {

  private T content;

  public T getContent() {
    return content;
  }

  public ContentHolder(T content) {
    this.content = content;
  }
}
