// Stand-in for the Tenjin attribution SDK (an outside service): the SDK only checks that the class exists.
package com.tenjin.android;

public class TenjinSDK {
}
