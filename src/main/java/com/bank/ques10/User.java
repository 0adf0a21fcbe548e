/*
 * Plain data holder with seven private fields: name, email and mobile strings, three string lists,
 * and a registration token string.
 */
package com.bank.ques10;

import java.util.ArrayList;

public class User {

    private String fullName;
    private String emailId;
    private String mobileNo;

    private ArrayList<String> purchasedNotes;
    private ArrayList<String> academics;
    private ArrayList<String> preference;

    private String fcmRegToken;

}
