// Stand-in for the Kochava attribution SDK (an outside service): the SDK only checks that the class exists.
package com.kochava.base;

public class Tracker {
}
