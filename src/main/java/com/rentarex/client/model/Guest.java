/*
 * Role-4 user with no extra data; parseUser's default result when parsing fails.
 */
package com.rentarex.client.model;

public class Guest extends User {

}
