// Stand-in for NeuroSky's AlgoSdk user profile: the fields EcgSDK fills.
package com.neurosky.AlgoSdk;

import java.util.Date;

public class NskAlgoProfile {
    public int userId;
    public String name;
    public int height;
    public int weight;
    public boolean gender;
    public Date dob;
}
