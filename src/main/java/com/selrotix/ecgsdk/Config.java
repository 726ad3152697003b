/*
 * Default user details: name, height, weight, gender flag and birth-date text.
 */
package com.selrotix.ecgsdk;

public class Config {
    public String name = "bob";
    public int height = 170;
    public int weight = 80;
    public boolean gender = false;
    public String dob = "1976-1-1";
}
