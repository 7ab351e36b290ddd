package ru.rennorio.pikabuclient.ui2;

import java.io.Serializable;

/**
 * Serializable wrapper around a single value that is set only in the constructor.
 */
public class ContentHolder implements Serializable {

  private Serializable content;

  public Serializable getContent() {
    return content;
  }

  public ContentHolder(Serializable content) {
    this.content = content;
  }
}
