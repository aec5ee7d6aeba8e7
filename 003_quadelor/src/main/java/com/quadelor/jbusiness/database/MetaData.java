/*
 * Deprecated subclass of DbColMetaData that only forwards its constructor. It also has two helpers
 * that convert arrays between the two types element by element, keeping the same object
 * references.
 */
package com.quadelor.jbusiness.database;

import com.quadelor.DbColMetaData;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

@Deprecated
public class MetaData extends DbColMetaData {

  public static DbColMetaData[] toDbColMetaData(MetaData[] metaDatas) {
    int len = metaDatas.length;
    DbColMetaData[] dbColMetaDatas = new DbColMetaData[len];
    for (int i = 0; i < len; i++) {
      dbColMetaDatas[i] = metaDatas[i];
    }
    return dbColMetaDatas;
  }

  public static MetaData[] toMetaData(DbColMetaData[] dbColMetaDatas) {
    int len = dbColMetaDatas.length;
    MetaData[] metaDatas = new MetaData[len];
    for (int i = 0; i < len; i++) {
      // Each element must actually be a MetaData instance; any other DbColMetaData throws
      // ClassCastException here.
      metaDatas[i] = (MetaData) dbColMetaDatas[i];
    }
    return metaDatas;
  }

  public MetaData(ResultSetMetaData rstMd, int column) throws SQLException {
    super(rstMd, column);
  }

}
