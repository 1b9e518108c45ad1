/*
 * Holds an id, a text named bug and a check flag; only check has a setter, so it is the one value
 * this class lets change.
 */
package com.obroro.xiaoyi.model;

public class Bug {
    int id;
    String bug;
    boolean check;

    public Bug(int id, String bug, boolean check) {
        this.id = id;
        this.bug = bug;
        this.check = check;
    }

    public int getId() {
        return id;
    }

    public String getBug() {
        return bug;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
