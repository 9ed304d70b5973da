/*
 * Reads SWF files with the FreeHEP SWF stream to check their declared frame size, whether their
 * tags parse, or to print header, tags and dictionary. Each method opens its own stream and closes
 * it in finally. A missing file always surfaces as FileNotFoundException, while other read errors
 * are swallowed by the two checks and rethrown by dump.
 */
package com.fenralia.webpf.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;

import org.freehep.graphicsio.swf.SWFDictionary;
import org.freehep.graphicsio.swf.SWFHeader;
import org.freehep.graphicsio.swf.SWFInputStream;
import org.freehep.util.io.Tag;

/**
 * SWFを読み込むテスト
 */
public class SWFUtil {

    /** 2800×2800px */
    public static final double MAX_SIZE = 2800d;

    
    /**
     * @param path swfファイルパス
     * @return 方眼用に変換できるサイズかどうかを示す
     */
    public static boolean isSupportedSize(String path) throws FileNotFoundException {
        // SWFInputStreamを取得
    	SWFInputStream swfIn = null;
    	// Starting at Double.MAX_VALUE makes an unreadable header fail the size test instead of
    	// passing it.
    	double x = Double.MAX_VALUE;
    	double y = Double.MAX_VALUE;
    	SWFHeader header = null;
    	try {
    		swfIn = new SWFInputStream(new FileInputStream(path));
        	// Headerの読み込み
        	header = swfIn.readHeader();
        	x = header.getSize().getWidth();
        	y = header.getSize().getHeight();
    	} catch(FileNotFoundException e) {
    		throw e;
    	} catch (IOException e) {
            //「Error reading tag，Data reading limit reached」画像破損のエラーは握りつぶすのみ
        } finally {
            if (swfIn != null) {
            	try {
            		swfIn.close();
            	} catch(IOException e) {}
            }
        }
    	
    	// Both sides must be within MAX_SIZE: 2800×2800 passes, 3000×2000 fails.
    	return x  <= MAX_SIZE && y  <= MAX_SIZE;
    }

    

    /**
     * @return swfのフォーマットかどうかを判定する。
     */
    public static boolean isSWFFormat(String path) throws FileNotFoundException {
    	return isSWFFormat(path, true);
    }

    /**
     * @param isAllTags 全てのタグを読み込む場合はtrue、最初の２つタグのみの場合はfalse
     * @return swfのフォーマットかどうかを判定する。
     */
    public static boolean isSWFFormat(String path, boolean isAllTags) throws FileNotFoundException {
        // SWFInputStreamを取得
    	SWFInputStream swfIn = null;
    	// Stays false unless header and tags were read without an IOException.
    	boolean result = false;
    	try {
    		swfIn = new SWFInputStream(new FileInputStream(path));
        	// Headerの読み込み
        	swfIn.readHeader();
        	// With false only the header and two tags are read; with true reading continues until
        	// readTag returns null.
        	if(!isAllTags) {
        		swfIn.readTag();
        		swfIn.readTag();
        	} else {
	            Tag tag;
	            while (true) {
	                // 1回目の呼び出しはFileAttributesタグ、2回目はその他のタグ
	                tag = swfIn.readTag();
	                if (tag == null) {
	                    break;
	                }
	            }
        	}
        	// ここまで来ればエラーはでていないのでtrue
        	result = true;
    	} catch(FileNotFoundException e) {
    		throw e;
    	} catch (IOException e) {
            //「Error reading tag，Data reading limit reached」画像破損のエラーは握りつぶすのみ
    	} finally {
    		if (swfIn != null) {
            	try {
            		swfIn.close();
            	} catch(IOException e) {}
            }
    	}
    	return result;
    }


    public static void dump(String path, PrintStream out) throws IOException {
        // SWFInputStreamを取得
    	SWFInputStream swfIn = null;
    	// Start time for the parse duration printed at the end.
    	long start = System.currentTimeMillis();
    	SWFDictionary dictionary = null;
        try {
        	swfIn = new SWFInputStream(new FileInputStream(path));
        	// Headerの読み込み
        	SWFHeader header = swfIn.readHeader();
        	out.println("[Header]\n" + header);
        	out.println("[Body]");

        	Tag tag;
            while (true) {
                // 1回目の呼び出しはFileAttributesタグ、2回目はその他のタグ
                tag = swfIn.readTag();
                if (tag == null) {
                    break;
                }
                out.println(tag);
            }
            dictionary = swfIn.getDictionary();
        } catch(FileNotFoundException e) {
        	throw e;
    	} catch(IOException e) {
    		throw e;
    	} finally {
    		if (swfIn != null) {
            	try {
            		swfIn.close();
            	} catch(IOException e) {}
            }
    	}
        out.println("[Dictionary]\n" + dictionary);
        out.println("Parsed file in: " + (System.currentTimeMillis()-start) + " ms.");

    }
    /**
     * Dumps a fixed local path to standard output; any failure is printed and "Finished." is still
     * written.
     */
    public static void main(String[] args) throws FileNotFoundException {
        String path = "C:\\input\\large.swf";
        try {
			dump(path, System.out);
		} catch(Exception e) {
			e.printStackTrace();
		}
        System.out.println("Finished.");
    }
    
}
