/*
 * Empty class: it declares no fields or methods, so it holds no state.
 */
package com.elvanix.rkgroup;

public class DialogDisplayRate {
}
