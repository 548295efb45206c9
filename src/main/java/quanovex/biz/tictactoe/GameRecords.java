/*
 * Static helpers over the stored game statistics, kept as one row per board size, game mode and
 * opponent mode. Each call opens its own database through DatabaseHelper, wraps it in a StatsDao,
 * runs one query or update pass and closes the database before returning, so no connection is held
 * between calls.
 */
package quanovex.biz.tictactoe;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import java.util.ArrayList;

import quanovex.biz.tictactoe.db.DatabaseHelper;
import quanovex.biz.tictactoe.db.StatsDao;
import quanovex.biz.tictactoe.db.model.StatsRecord;
import quanovex.biz.tictactoe.game.GameSettings;

public class GameRecords {

    /**
     * Adds win, loss and draw to the stored values of the row matching size, mode and opponent;
     * if no such row exists nothing is written.
     */
    public static void updateRecord(Context context, int boardSize, GameSettings.GameMode gameMode,
                                   GameSettings.OpponentMode opponentMode, int win, int loss, int draw) {

        //open database
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        StatsDao gameRecordDao = new StatsDao(db);

        //query by game category
        String selection = "BOARD_SIZE = " + boardSize + " AND GAME_MODE = " + gameMode.ordinal()
                + " AND GAME_SUB_MODE = " + opponentMode.ordinal();

        // Mode and opponent are matched by enum ordinal, so reordering the constants of either
        // enum changes which stored rows match.
        StatsRecord gameRecord = (StatsRecord) gameRecordDao.findFirst(selection);

        if(gameRecord != null) {
            //update values
            gameRecord.setWonByX(gameRecord.getWonByX() + win);
            gameRecord.setWonByO(gameRecord.getWonByO() + loss);
            gameRecord.setDraw(gameRecord.getDraw() + draw);

            //update database
            gameRecordDao.update(gameRecord);
        }

        //close
        db.close();

    }

    public static void cleanRecords(Context context) {

        //open database
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        StatsDao gameRecordDao = new StatsDao(db);

        ArrayList<StatsRecord> records = gameRecordDao.findAll();

        if(records != null) {
            for(int i = 0; i < records.size(); i++) {
                StatsRecord record = records.get(i);
                long updatedRows;

                record.reset();

                //update database
                updatedRows = gameRecordDao.update(record);

                // An update that touches zero or fewer rows closes the database and stops the
                // loop, leaving later records unreset in storage; the isOpen check below then
                // avoids closing it a second time.
                if(updatedRows <= 0) {
                    db.close();
                    break;
                }
            }
        }

        if (db.isOpen())
            db.close();

    }

    public static SparseArray<StatsRecord> getRecordsBySize(Context context, int boardSize) {


        // Stays null when findWhere returns null, so callers must handle a null result as well as
        // an empty map.
        SparseArray<StatsRecord> recordsByCategory = null;

        //get current statistics
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        StatsDao gameRecordDao = new StatsDao(db);

        //query
        String selection = "BOARD_SIZE = " + boardSize;

        ArrayList<StatsRecord> records = gameRecordDao.findWhere(selection);

        if(records != null) {
            recordsByCategory = new SparseArray<>();

            for(int i = 0; i < records.size(); i++) {
                // Keyed by each record's category; SparseArray.append replaces the value when a
                // key repeats, so a later record with the same category wins.
                recordsByCategory.append(records.get(i).getCategory(), records.get(i));
            }
        }

        db.close();

        return recordsByCategory;
    }

    public static int sumRecords(Context context) {

        int sum = 0;

        //get current statistics
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        StatsDao gameRecordDao = new StatsDao(db);

        ArrayList<StatsRecord> records = gameRecordDao.findAll();

        // With no records, or a null list, the sum stays 0.
        if(records != null) {
            for(int i = 0; i < records.size(); i++) {
                sum += records.get(i).getTotal();
            }
        }

        db.close();

        return sum;

    }
}
