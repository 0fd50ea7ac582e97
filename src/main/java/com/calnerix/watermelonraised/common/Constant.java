/*
 * Declares three integer codes that classes can reference by name through this interface.
 */
package com.calnerix.watermelonraised.common;

public interface Constant {

	int CHANGEUSERINDO = 4001;
	int CHANGEPHONE = 5001;
	int CHANGEPASSWORD = 5002;

}
