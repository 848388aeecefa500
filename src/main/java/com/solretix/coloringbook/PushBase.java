/*
 * Abstract class with no members, so it carries no state or behavior.
 */
package com.solretix.coloringbook;

public abstract class PushBase {
}
