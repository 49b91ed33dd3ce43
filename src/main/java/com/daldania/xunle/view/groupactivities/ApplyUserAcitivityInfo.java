/*
 * Holds the result of one applicants query: the applicant list, the total count and a role value.
 * The applicant list may be null, and the list screen then treats it as empty.
 */
package com.daldania.xunle.view.groupactivities;

import com.daldania.xunle.model.Person;

import java.util.ArrayList;

/**
 * The applicants of a group activity, their count and the viewer's role in the group.
 */
public class ApplyUserAcitivityInfo {
    private ArrayList<Person> applyUsers;
    private int count;
    private int role;

    public ArrayList<Person> getApplyUsers() {
        return applyUsers;
    }

    public void setApplyUsers(ArrayList<Person> applyUsers) {
        this.applyUsers = applyUsers;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setRole(int role) {
        this.role = role;
    }
}
