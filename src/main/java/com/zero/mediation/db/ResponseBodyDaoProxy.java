/*
 * Gives callers one shared IResponseBodyDao that forwards each call to the DAO obtained from
 * DatabaseManager when the single instance is created. Every method checks that DAO first, so
 * without it reads return null and writes are skipped.
 */
package com.zero.mediation.db;

import com.zero.mediation.bean.ResponseBody;

import java.util.List;

public class ResponseBodyDaoProxy implements IResponseBodyDao {
    private static ResponseBodyDaoProxy instance;

    /**
     * The instance is built on the first call inside a class-level lock, with a second null check
     * inside the lock.
     */
    public static ResponseBodyDaoProxy getInstance() {
        if (instance == null) {
            synchronized (ResponseBodyDaoProxy.class) {
                if (instance == null) {
                    instance = new ResponseBodyDaoProxy();
                }
            }
        }
        return instance;
    }

    // May be null when the database is unavailable; calls then return null or do nothing.
    private IResponseBodyDao dao;

    /**
     * The DAO is fetched only here, so a null result stays null for the proxy's lifetime.
     */
    private ResponseBodyDaoProxy() {
        dao = DatabaseManager.getInstance().getResponseBodyDao();
    }

    @Override
    public List<ResponseBody> getAll() {
        if (dao != null) return dao.getAll();
        return null;
    }

    @Override
    public ResponseBody getAdMsgById(String slotid) {
        if (dao != null) return dao.getAdMsgById(slotid);
        return null;
    }

    @Override
    public void insertAll(ResponseBody... adResponseBodyList) {
        if (dao != null) dao.insertAll(adResponseBodyList);
    }

    @Override
    public void delete(ResponseBody adResponseBody) {
        if (dao != null) dao.delete(adResponseBody);
    }

    @Override
    public void update(ResponseBody adResponseBody) {
        if (dao != null) dao.update(adResponseBody);
    }

    @Override
    public void deleteAll() {
        if (dao != null) dao.deleteAll();
    }

}
