/*
 * Serializable data holder for one record. It keeps a numeric id and sequence, and start and end
 * times and a rule as strings. It keeps a win count and a money amount overall and for each of the
 * left, right and face seats, with the player in each seat. It also keeps the club, the club room
 * and a separate integer win_money. It holds no logic; each member is a plain field with a getter
 * and a setter.
 */
package com.qualevex.msjz.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure; adding or
 * removing a field changes that value, and serialized copies written before the change no longer
 * load.
 */
public class ModelRecord implements Serializable {
    private int id;
    private long sequence;
    /**
     * Times are kept as the raw strings passed to the setters; nothing here parses or checks them.
     */
    private String start_time;
    private String end_time;
    private String rule;
    private int win;
    /**
     * Money amounts are strings, so any formatting in the source value is kept as it is, while
     * win_money below is an int.
     */
    private String money;
    private int left_win;
    private String left_money;
    private int right_win;
    private String right_money;
    private int face_win;
    private String face_money;
    private String summary;

    /**
     * Nested objects are null until set, and the getters return the stored reference itself.
     */
    private ModelClub club;
    private ModelClubRoom clubRoom;

    private ModelFriend leftPlayer;
    private ModelFriend rightPlayer;
    private ModelFriend facePlayer;

    private int win_money;

    /**
     * The accessors below store and return values unchanged; unlike ModelUserInfo, no getter
     * replaces a null string with a default.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public int getWin() {
        return win;
    }

    public void setWin(int win) {
        this.win = win;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public int getLeft_win() {
        return left_win;
    }

    public void setLeft_win(int left_win) {
        this.left_win = left_win;
    }

    public String getLeft_money() {
        return left_money;
    }

    public void setLeft_money(String left_money) {
        this.left_money = left_money;
    }

    public int getRight_win() {
        return right_win;
    }

    public void setRight_win(int right_win) {
        this.right_win = right_win;
    }

    public String getRight_money() {
        return right_money;
    }

    public void setRight_money(String right_money) {
        this.right_money = right_money;
    }

    public int getFace_win() {
        return face_win;
    }

    public void setFace_win(int face_win) {
        this.face_win = face_win;
    }

    public String getFace_money() {
        return face_money;
    }

    public void setFace_money(String face_money) {
        this.face_money = face_money;
    }

    public ModelClub getClub() {
        return club;
    }

    public void setClub(ModelClub club) {
        this.club = club;
    }

    public ModelClubRoom getClubRoom() {
        return clubRoom;
    }

    public void setClubRoom(ModelClubRoom clubRoom) {
        this.clubRoom = clubRoom;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public ModelFriend getLeftPlayer() {
        return leftPlayer;
    }

    public void setLeftPlayer(ModelFriend leftPlayer) {
        this.leftPlayer = leftPlayer;
    }

    public ModelFriend getRightPlayer() {
        return rightPlayer;
    }

    public void setRightPlayer(ModelFriend rightPlayer) {
        this.rightPlayer = rightPlayer;
    }

    public ModelFriend getFacePlayer() {
        return facePlayer;
    }

    public void setFacePlayer(ModelFriend facePlayer) {
        this.facePlayer = facePlayer;
    }

    public int getWin_money() {
        return win_money;
    }

    public void setWin_money(int win_money) {
        this.win_money = win_money;
    }
}
