/*
 * Base for the page parsers: it keeps the HTML and rejects null or empty input with
 * IllegalArgumentException.
 */
package ru.rennorio.pikabuclient.data.api;

import android.text.TextUtils;

abstract class HtmlParser<T> {

  protected final String html;

  HtmlParser(String html) {
    if (TextUtils.isEmpty(html)) {
      throw new IllegalArgumentException("Html cannot be null or empty.");
    }
    this.html = html;
  }

}
