/*
 * Appends timestamped lines to one text file through a shared buffered writer. open must run
 * before write, writeWithClass or close. Each call to open builds a new writer on the path given
 * at the first call, and FileWriter without append truncates that file.
 */
package com.daldania.xunle.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogger {
  private static FileLogger instance = null;
  private static String filePath;
  private static Writer writer = null;
  private static SimpleDateFormat dateFormat;

  private FileLogger(String filePath) {
    this.filePath = filePath;
    writer = null;
  }

  public static FileLogger open(String filePath) throws IOException {
    if (instance == null) {
      instance = new FileLogger(filePath);
    }

    new File(instance.filePath);
    writer = new BufferedWriter(new FileWriter(instance.filePath),
        2 * 1024);
    dateFormat = new SimpleDateFormat("[yy-MM-dd hh:mm:ss]: ");

    return instance;
  }

  public void close() throws IOException {
    writer.close();
  }

  public void write(String str) throws IOException {
    writer.write(dateFormat.format(new Date()));
    writer.write(str);
    writer.write("\n");
    // Flushing after each line writes it out at once, so nothing stays buffered between calls.
    writer.flush();
  }

  public void writeWithClass(Class cls, String str) throws IOException {
    writer.write(dateFormat.format(new Date()));
    writer.write(cls.getSimpleName() + " ");
    writer.write(str);
    writer.write("\n");
    writer.flush();
  }
}
