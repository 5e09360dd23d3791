package com.zenlenix.lk.demo.model;

/**
 * Entity of the AHibernate demo DAO TeacherDao; nothing in the app stores it.
 */
public class Teacher {
}
