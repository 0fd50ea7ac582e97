/*
 * Plain holder for an address split into province, city and detail.
 */
package com.calnerix.watermelonraised.model;

public class AddressInfo {
	public String province;
	public String city;
	public String detail;
}
