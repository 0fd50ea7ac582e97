/*
 * Declares an empty bean class with no fields or methods.
 */
package com.calnerix.watermelonraised.bean;

public class CollectionBean {

}
