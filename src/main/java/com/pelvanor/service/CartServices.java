/*
 * Declares an empty class in the service package, holding no members.
 */
package com.pelvanor.service;

public class CartServices {
}
