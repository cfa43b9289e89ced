/*
 * Declares an empty public class with no members.
 */
package com.renmeza.tz.dalaliapp;

public class Temp {
}
