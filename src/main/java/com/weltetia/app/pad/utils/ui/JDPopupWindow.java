/*
 * Declares an empty public class with no fields or methods.
 */
package com.weltetia.app.pad.utils.ui;

public class JDPopupWindow {
}
