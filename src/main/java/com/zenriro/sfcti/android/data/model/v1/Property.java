/*
 * Three getters fetch the raw JSON text stored under taskSubjects, taskStatuses and callResults
 * for one user, and separate static parsers turn such text into string lists or a single default.
 * A getter returns null when no row exists, and every parser accepts null and answers with an
 * empty list or null, so a missing key flows through without checks. Each parser reads the
 * top-level value's elements through parseJson and pulls one field from each element. Malformed
 * JSON fails inside parseJson before any element is read, so the stack trace is printed and the
 * result is empty or null.
 */
package com.zenriro.sfcti.android.data.model.v1;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Reads a user's JSON-valued settings from the properties table by key and extracts label lists
 * from them.
 */
public class Property {
  /**
   * The getters need only the stored JSON text, so value is the single column fetched.
   */
  private static final String[] columns = new String[]{"value"};

  public static String getTaskSubject(SQLiteDatabase db, long userId) {
    String subject = null;
    Cursor cursor = queryProperty(db, "taskSubjects", userId);
    try {
      if (cursor.moveToNext()) {
        subject = cursor.getString(cursor.getColumnIndex("value"));
      }
    } finally {
      cursor.close();
    }
    return subject;
  }

  public static List<String> parseLabels(String subject) {
    List<String> result = Lists.newArrayList();

    if (subject != null) {
      try {
        JsonNode root = parseJson(subject);
        // getElements walks the items of an array or the values of an object; any other node
        // yields nothing.
        Iterator<JsonNode> i = root.getElements();
        while (i.hasNext()) {
          JsonNode element = i.next();
          // path never returns null; a missing "label" gives a node whose text is null, so
          // [{"label":"Call"},{"value":"x"}] yields ["Call", null].
          result.add(element.path("label").getTextValue());
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return result;
  }

  public static String getTaskStatus(SQLiteDatabase db, long userId) {
    String status = null;
    Cursor cursor = queryProperty(db, "taskStatuses", userId);
    try {
      if (cursor.moveToNext()) {
        status = cursor.getString(cursor.getColumnIndex("value"));
      }
    } finally {
      cursor.close();
    }
    return status;
  }

  public static List<String> parseMasterLabels(String status) {
    List<String> result = Lists.newArrayList();

    if (status != null) {
      try {
        JsonNode root = parseJson(status);
        Iterator<JsonNode> i = root.getElements();
        while (i.hasNext()) {
          JsonNode element = i.next();
          result.add(element.path("MasterLabel").getTextValue());
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return result;
  }

  public static String findDefaultMasterLabel(String status) {

    if (status == null) {
      return null;
    }

    try {
      JsonNode root = parseJson(status);
      Iterator<JsonNode> i = root.getElements();
      while (i.hasNext()) {
        JsonNode element = i.next();
        // A missing or non-boolean IsDefault reads as false, so only an element with a literal
        // true counts, and the first one wins:
        // [{"MasterLabel":"Open"},{"MasterLabel":"Done","IsDefault":true}] gives "Done".
        if (element.path("IsDefault").getBooleanValue()) {
          return element.path("MasterLabel").getTextValue();
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    // Reached when no element is the default, or after a parse failure.
    return null;
  }

  public static List<String> parseClosedMasterLabels(String status) {
    List<String> result = Lists.newArrayList();

    if (status != null) {
      try {
        JsonNode root = parseJson(status);
        Iterator<JsonNode> i = root.getElements();
        while (i.hasNext()) {
          JsonNode element = i.next();
          // Same test as for IsDefault, but every element with IsClosed true is kept, in element
          // order.
          if (element.path("IsClosed").getBooleanValue()) {
            result.add(element.path("MasterLabel").getTextValue());
          }
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return result;
  }

  public static String getCallResult(SQLiteDatabase db, long userId) {
    String result = null;
    Cursor cursor = queryProperty(db, "callResults", userId);
    try {
      if (cursor.moveToNext()) {
        result = cursor.getString(cursor.getColumnIndex("value"));
      }
    } finally {
      cursor.close();
    }
    return result;
  }

  /**
   * Identical to parseLabels.
   */
  public static List<String> parseLabelList(String taskSubject) {
    return parseLabels(taskSubject);
  }

  /**
   * Asks for at most one row, the user's. When the key is missing, the getters above return null.
   */
  private static Cursor queryProperty(SQLiteDatabase db, String key, long userId) {
    return db.query(
        "properties",
        columns,
        "key = ? AND user_id = ? ",
        new String[]{key, String.valueOf(userId)},
        null,
        null,
        null,
        "1");
  }

  public static JsonNode parseJson(String json) throws IOException {
    ObjectMapper objectMapper = new ObjectMapper();
    // A new ObjectMapper is built on each call; malformed text makes readTree throw an IOException
    // subtype, which each parser catches.
    return objectMapper.readTree(json);
  }
}
