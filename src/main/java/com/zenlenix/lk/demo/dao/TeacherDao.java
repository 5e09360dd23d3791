/*
 * Typed data access for Teacher, taking every operation from BaseDao.
 */
package com.zenlenix.lk.demo.dao;

import com.zenlenix.lk.ahibernate.dao.BaseDao;
import com.zenlenix.lk.demo.model.Teacher;

public interface TeacherDao extends BaseDao<Teacher> {
}
