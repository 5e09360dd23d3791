/*
 * Typed data access for Student, taking every operation from BaseDao.
 */
package com.zenlenix.lk.demo.dao;

import com.zenlenix.lk.ahibernate.dao.BaseDao;
import com.zenlenix.lk.demo.model.Student;

public interface StudentDao extends BaseDao<Student> {

}
