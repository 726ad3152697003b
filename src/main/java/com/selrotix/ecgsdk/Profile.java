package com.selrotix.ecgsdk;

/**
 * The user passed to EcgSDK.init; dob is written yyyy-MM-dd, height in cm, weight in kg, and
 * gender is true for female.
 */
public class Profile {
    public String name;
    public int height;
    public int weight;
    public boolean gender;
    public String dob;
}
