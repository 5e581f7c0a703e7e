/*
 * Declares storage operations for conversion jobs: insert, update, delete by object or by uuid,
 * find one job by uuid or by work state, and observe every job as LiveData.
 */
package com.synedor.documentreader.wordoffice.convert.room.dao;

import androidx.lifecycle.LiveData;

import com.synedor.documentreader.wordoffice.convert.room.entity.ConvertSpec;

import java.util.List;

import androidx.work.WorkInfo.State;

public interface ConvertSpecDao {
    void insert(ConvertSpec ConvertSpec);

    void delete(ConvertSpec ConvertSpec);

    void update(ConvertSpec ConvertSpec);

    void delete(String uuid);

    ConvertSpec findByUuid(String uuid);

    LiveData<List<ConvertSpec>> getAllConvert();

    ConvertSpec findOldestByState(State state);
}
