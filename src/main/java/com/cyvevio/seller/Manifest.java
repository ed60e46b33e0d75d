/*
 * Holds the custom permission name string used for JPush messages.
 */
package com.cyvevio.seller;

public final class Manifest { 
	
    public static final class permission { 

        public static final java.lang.String JPUSH_MESSAGE = "com.cyvevio.seller.permission.JPUSH_MESSAGE"; 
    } 

}
