package com.zenlenix.lk.demo.model;

/**
 * Entity of the AHibernate demo DAO StudentDao; nothing in the app stores it.
 */
public class Student {
}
