// Stand-in for the ahibernate library's BaseDao (not served by any registry here): the app's DAO
// interfaces only extend it, so it declares no members.
package com.zenlenix.lk.ahibernate.dao;

public interface BaseDao<T> {
}
