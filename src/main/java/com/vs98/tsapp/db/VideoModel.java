/*
 * A Pcture row plus VideoPath; DBHelper and DBVideo create its table.
 */
package com.vs98.tsapp.db;

public class VideoModel extends Pcture {

    public String VideoPath;
}
