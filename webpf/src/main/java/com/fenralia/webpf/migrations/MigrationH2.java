package com.fenralia.webpf.migrations;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.SQLException;

import org.apache.commons.io.FileUtils;
import org.h2.tools.RunScript;
import org.h2.tools.Script;

/**
 * H2 Database Engineのバージョンを1.1系から1.2系へ移行するためのクラス
 */
public class MigrationH2 {
    /**
     * H2 1.1系でデータベースをスクリプト化
     * @param dbPath 対象DBファイルのパス（拡張子なし）
     * @param scriptPath スクリプトファイルの出力先パス
     * @throws SQLException
     */
    public static void exportH2v1_1Database(String dbPath, String scriptPath) throws SQLException, IOException {
        Script.execute("jdbc:h2:file:" + dbPath, "sa", "", scriptPath);
        System.out.println(String.format("Exported %s to %s", dbPath, scriptPath));
    }

    /**
     * H2 1.2系でDBファイルをインポート
     * @param dbPath 対象DBファイルのパス（拡張子なし）
     * @param scriptPath 読み込むスクリプトファイルのパス
     * @throws SQLException
     */
    public static void importAsH2v1_2Database(String dbPath, String scriptPath) throws SQLException, IOException {
        // With false, the run stops at the first failing statement.
        RunScript.execute("jdbc:h2:file:" + dbPath, "sa", "", scriptPath, null, false);
        System.out.println(String.format("Imported %s using %s", dbPath, scriptPath));
    }    

    /**
     * メイン関数。<br/>
     * 引数１: 対象DBファイルのパス。<br/>
     * 引数２: sqlファイルの出力先パス。<br/>
     * args[0] is the H2 database path used in the JDBC URL; args[1] is the script file, written by
     * the export, read by the import and deleted when the JVM exits.
     */
    public static void main(String[] args) throws Exception {
        // args[0] needs a directory part; a bare file name gives a null parent and the backup
        // fails. The whole directory is copied to a sibling ending in ".back".
        String dirPath = new File(args[0]).getParent();

        // バックアップを取っておく
        FileUtils.copyDirectory(new File(dirPath), new File(dirPath + ".back"));

        // スクリプトをエクスポート
        exportH2v1_1Database(args[0], args[1]);

        // 1.1系向けのDBファイルを削除
        File dir = new File(dirPath);
        // Only names ending in ".db" are removed, so the import starts from empty files. Failed
        // deletes are ignored.
        for (File dbfile: dir.listFiles(getFileExtensionFilter(".db"))) {
            dbfile.delete();
        }
        
        // 1.2系向けのDBファイルとしてインポート
        importAsH2v1_2Database(args[0], args[1]);

        // スクリプトファイルを削除
        new File(args[1]).deleteOnExit();
    }

    /**
     * ファイル名フィルタを生成
     * @param extension ファイルの拡張子
     */
    public static FilenameFilter getFileExtensionFilter(String extension) {
        return new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name ) {
                return name.endsWith(extension);
            }
        };
    }
}
