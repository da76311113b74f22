/*
 * Declares an empty class with no fields or methods.
 */
package com.mivarex.database.internal.databases;

public class DatabaseMessageSanitizer {

}
