/*
 * Turns lists of day reports and students into delimited text files, writes them to a path and
 * reads them back as field arrays. Each extract method builds one record, the join methods
 * concatenate records, and the write methods overwrite the target file with the result;
 * getFileContentList reverses this with readFile and two splits. Blank fields are written as "0"
 * or "***" so that no placeholder-handled field is written empty. The class keeps no state, so
 * calls can come in any order. saveSingleReport refuses to overwrite an existing report file and
 * shows toasts instead.
 */
package com.ny.emmah.fieldservicereporter;

import android.content.Context;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Records are stored as text: fields joined by "&", each record ending in "@", with the final "@"
 * dropped when a list is joined. A student's text fields have "&" and "@" replaced by spaces, so
 * they cannot shift the later fields when read back.
 */
public class NFile {

    /**
     * Writes nine fields in a fixed order that readers index by position: day of week, the current
     * year from NDate, addedOn, placements, video, hour, rv, bs and minutes. bs goes through
     * NParser.parseArray before bsval.
     */
    public String extractReport(DayData data){
        return data.dayOfWeek + "&" + NDate.getYear() + "&" + data.addedOn + "&" + val(data.placements) + "&" + val(data.video) + "&" + val(data.hour) + "&" + val(data.rv) + "&" + bsval(NParser.parseArray(data.bs)) + "&" + val(data.minutes) + "@";
    }

    /**
     * Same nine-field layout as extractReport, but the year comes from the caller and bs goes to
     * bsval as given, without NParser.parseArray.
     */
    public String extractSingleReport(int dayWeek, String year, String addedOn, String placements, String video, String hour, String rv, String bs, String minutes){
        return dayWeek + "&" + year + "&" + addedOn + "&" + val(placements) + "&" + val(video) + "&" + val(hour) + "&" + val(rv) + "&" + bsval(bs) + "&" + val(minutes) + "@";
    }

    /**
     * Seven fields; date, day and gender are written unchanged, so only name, addr, book and phone
     * are cleaned of delimiters.
     */
    public String extractStudent(StudentData data){
        return valName(data.name) + "&" + val3(data.addr) + "&" + val3(data.book) + "&" + data.date + "&" + val3(data.phone) + "&" + data.day + "&" + data.gender + "@";
    }

    /**
     * An empty name gets no placeholder and stays an empty field; for example "Ann&Bo@" becomes
     * "Ann Bo ".
     */
    public String valName(String value){
        // Commas are replaced as well, since a report joins the names with ",".
        return value.replaceAll("[,&@]", " ");
    }

    //Join report array
    public String joinReport(ArrayList<DayData> allData){
        // For two records "A@" and "B@" this builds "A@B@" and returns "A@B". An empty list gives
        // "", which the blank check leaves alone so substring never gets a length of -1.
        String info = "";
        for(DayData x : allData){
            info+=extractReport(x);
        }

        //Trim off last @
        if(!info.trim().equals(""))
            info = info.substring(0, info.length()-1);

        return info;
    }

    //Join student array
    public String joinStudent(ArrayList<StudentData> allData){
        // Same joining as joinReport; an empty list returns "".
        String info = "";
        for(StudentData x : allData){
            info+=extractStudent(x);
        }

        //Trim off last @
        if(!info.trim().equals(""))
            info = info.substring(0, info.length()-1);

        return info;
    }

    /**
     * Overwrites the file at dir in the platform default charset and returns true only after the
     * write succeeds. An empty list writes nothing and leaves any existing file untouched. A path
     * that cannot be opened is caught by the outer catch, and a failed write leaves ok false.
     */
    public boolean writeFile(Context context, ArrayList<DayData> allData, String dir){
        String fileContent = joinReport(allData);
        FileOutputStream fos = null;
        boolean ok = false;

        if(!fileContent.trim().equalsIgnoreCase("")) {
            try {
                fos = new FileOutputStream(new File(dir), false);
                try {
                    fos.write(fileContent.getBytes());
                    ok = true;
                } catch (IOException e) {
                }
            } catch (Exception e) {
                ok = false;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }else{
            ok = false;
        }

        return ok;
    }

    /**
     * Same flow and results as writeFile, applied to student records.
     */
    public boolean writeStudentFile(Context context, ArrayList<StudentData> allData, String dir){
        String fileContent = joinStudent(allData);
        FileOutputStream fos = null;
        boolean ok = false;

        if(!fileContent.trim().equalsIgnoreCase("")) {
            try {
                fos = new FileOutputStream(new File(dir), false);
                try {
                    fos.write(fileContent.getBytes());
                    ok = true;
                } catch (IOException e) {
                }
            } catch (Exception e) {
                ok = false;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }else{
            ok = false;
        }

        return ok;
    }

    /**
     * Returns File.delete's result, which is false when the file does not exist or cannot be
     * removed.
     */
    public boolean clearFile(Context context, String dir){
        File file = new File(dir);

        return file.delete();
    }

    /**
     * The record always ends in "@", so the blank check always passes. Unlike the joined lists,
     * the file keeps its trailing "@", which split("@") drops on reading, so it reads back as one
     * record.
     */
    public boolean writeSingleFile(int dayWeek, String year, String addedOn, String placements, String video, String hour, String rv, String bs, String minutes, String dir){
        String fileContent = extractSingleReport(dayWeek, year, addedOn, placements, video, hour, rv, bs, minutes);
        FileOutputStream fos = null;
        boolean ok = false;

        if(!fileContent.trim().equalsIgnoreCase("")) {
            try {
                fos = new FileOutputStream(new File(dir), false);
                try {
                    fos.write(fileContent.getBytes());
                    ok = true;
                } catch (IOException e) {
                }
            } catch (Exception e) {
                ok = false;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        return ok;
    }

    /**
     * A blank value becomes "0"; anything else is returned untrimmed, so " 3" stays " 3".
     */
    public String val(String value){
        return value.trim().equals("")?"0":value;
    }

    /**
     * "" or "," becomes "***"; for example " , " trims to "," and is also replaced.
     */
    public String bsval(String value){
        return value.trim().equals("") || value.trim().equals(",")?"***":value;
    }

    /**
     * A blank value becomes "***"; otherwise delimiters turn into spaces, so "12&Main" becomes "12
     * Main".
     */
    public String val3(String value){
        return value.trim().equals("")?"***":value.replaceAll("[&@]", " ");
    }

    /**
     * mkdir creates only the last path level, so it fails when a parent is missing. The result is
     * exists(), which is also true when a plain file has that name.
     */
    public static boolean makeDirectory(Context context, String fileFolder){

        File file = new File(fileFolder);

        //at first check if directory is already created or not
        if(!file.exists())
        {  //If directory does not exist then below code will create a directory
            file.mkdir();
        }

        return file.exists();
    }

    /**
     * Same steps and result as makeDirectory.
     */
    public static boolean makeBackupDirectory(Context context, String fileFolder){

        File file = new File(fileFolder);

        //at first check if directory is already created or not
        if(!file.exists())
        {  //If directory does not exist then below code will create a directory
            file.mkdir();
        }

        return file.exists();
    }

    /**
     * With dir "reports" and fileName "X" the path is "reports/X.rpt". writeFile's result is
     * discarded, so a failed or empty write goes unreported.
     */
    public void saveReport(Context context, ArrayList<DayData> allData, String dir, String fileName){
        String storageDir = dir + "/" + fileName + ".rpt";

        writeFile(context, allData, storageDir);
    }

    /**
     * fileName is a full path without extension; only ".rpt" is appended.
     */
    public boolean saveBackupReport(Context context, ArrayList<DayData> allData, String fileName){
        String storageDir = fileName + ".rpt";

        return writeFile(context, allData, storageDir);
    }

    /**
     * fileName is used as the full path, with no extension added.
     */
    public boolean saveStudent(Context context, ArrayList<StudentData> allData, String fileName){
        return writeStudentFile(context, allData, fileName);
    }

    /**
     * Builds the same path saveReport writes to, so it deletes that report.
     */
    public boolean clearReport(Context context, String dir, String fileName){
        String storageDir = dir + "/" + fileName + ".rpt";

        return clearFile(context, storageDir);
    }

    public boolean clearStudent(Context context, String fileName){
        return clearFile(context, fileName);
    }

    /**
     * month is used only in the toast text. An existing file returns false and is not overwritten.
     * Toast needs a thread with a Looper, normally the UI thread.
     */
    public boolean saveSingleReport(Context context, int dayOfWeek, int month, String year, String addedOn, String placements, String video, String hour, String rv, String bs, String minutes, String dir, String fileName){
        boolean ok = false;
        String storageDir = dir + "/" + fileName + ".rpt";

        if(new File(storageDir).exists()) { //If file exists
            Toast.makeText(context, NParser.parseMonth(month) + "'s report is already created!", Toast.LENGTH_LONG).show();
            Toast.makeText(context, "Please select \"" + NParser.parseMonth(month) + "\" to update report.", Toast.LENGTH_LONG).show();
        }else{
            ok = writeSingleFile(dayOfWeek, year, addedOn, placements, video, hour, rv, bs, minutes, storageDir);
        }

        return ok;
    }

    /**
     * File.list returns null when directory is missing or is not a directory. The year is matched
     * against the lowercased name, so it only matches when it has no uppercase letters.
     */
    public String[] listFiles(String directory, final String year){

        //Only report files of the given year
        FilenameFilter reportFilter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                String lowercaseName = name.toLowerCase();
                if (lowercaseName.startsWith(year) && lowercaseName.endsWith(".rpt")) {
                    return true;
                } else {
                    return false;
                }
            }
        };
        File file = new File(directory);
        return file.list(reportFilter);
    }

    /**
     * "A&B@C&D" gives two arrays, [A, B] and [C, D]. A missing or blank file gives an empty list.
     * split drops trailing empty strings, so a record whose last fields are empty comes back with
     * fewer elements.
     */
    public ArrayList<String[]> getFileContentList(String dir) {
        ArrayList<String[]> list = new ArrayList<String[]>();
        String[] records;
        String content = readFile(dir);

        if(!content.trim().equals("")) {
            records = content.split("@");
            for (String s : records) list.add(s.split("&"));
        }

        return list;
    }

    /**
     * A missing file returns "" because FileNotFoundException is caught. Decoding uses the
     * platform default charset, which matches the getBytes calls in the write methods.
     */
    public String readFile(String fName){
        String reportString = "";

        try {
            File file = new File(fName);
            FileInputStream fis = new FileInputStream (file);
            InputStreamReader isr = new InputStreamReader ( fis );

            // The array is sized by the file's byte count. Characters that take more than one byte
            // leave unused slots at the end, so only the characters read are kept. A read may stop
            // early, so reading goes on until the end of the file.
            int length = (int) file.length();
            char chars[] = new char[length];
            int read = 0, n;

            try {
                while (read < length && (n = isr.read(chars, read, length - read)) > 0) read += n;
            } catch (IOException e) {
            } finally {
                try {
                    // Closing the reader also closes the FileInputStream under it.
                    isr.close();
                } catch (IOException e) {
                }
            }
            // If an IOException stops the loop, the characters read before it are still returned.
            reportString = String.copyValueOf(chars, 0, read);

        } catch (FileNotFoundException e) {
        }

        return reportString;
    }
}
