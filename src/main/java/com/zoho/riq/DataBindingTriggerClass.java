/*
 * Declares an empty public class with no fields or methods.
 */
package com.zoho.riq;

public class DataBindingTriggerClass {
}
