/*
 * Persists per-person achievement data in a SQLite database opened through DatabaseHelper.
 * PersonDao rows carry the person id, and AchievementDao rows are keyed by that person row's id
 * plus an achievement id. saveAll writes the person row and one row per entry with data, loadInto
 * copies stored data back into an AchievementsManager's entries, and saveAchievementData updates a
 * single existing row. Each public method opens its own database handle only after its argument
 * checks pass and closes it before returning normally; null or empty input and missing rows yield
 * false.
 */
package quanovex.biz.tictactoe.online.achievementcache;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collection;

import quanovex.biz.tictactoe.db.AchievementDao;
import quanovex.biz.tictactoe.db.DatabaseHelper;
import quanovex.biz.tictactoe.db.PersonDao;
import quanovex.biz.tictactoe.db.model.AchievementRecord;
import quanovex.biz.tictactoe.db.model.PersonRecord;
import quanovex.biz.tictactoe.online.AchievementEntry;
import quanovex.biz.tictactoe.online.AchievementsManager;

public class AchievementStore {

    private DatabaseHelper database = null;

    public AchievementStore(Context context) {
        database = new DatabaseHelper(context);
    }

    /**
     * Returns false without opening the database for a null or empty id.
     */
    public boolean hasUserData(String personId) {
        boolean result = false;

        if ((personId != null) && (personId.length() > 0)) {
            SQLiteDatabase sqlDb = database.getReadableDatabase();

            PersonDao table = new PersonDao(sqlDb);
            result = table.existsPerson(personId);

            sqlDb.close();
        }

        return result;
    }

    /**
     * Inserts a new person row without looking for an existing one. A row id of 0 or below returns
     * false and writes no achievement rows.
     */
    public boolean saveAll(String personId, Collection<AchievementEntry> entries) {
        boolean result = false;

        if ((personId != null) && (personId.length() > 0)) {
            if ((entries != null) && (entries.size() > 0)) {
                SQLiteDatabase sqlDb = database.getWritableDatabase();

                PersonDao playersTable = new PersonDao(sqlDb);
                PersonRecord entry = new PersonRecord();
                entry.setPersonId(personId);
                long personRowId = playersTable.insert(entry);
                if (personRowId > 0) {
                    result = saveAchievementList(personRowId, sqlDb, entries);
                }

                sqlDb.close();
            }
        }

        return result;
    }

    /**
     * One record is reused, and each pass overwrites its achievement id and data before inserting.
     * Entries with null data are skipped, so a collection of only such entries still returns true.
     * The first failed insert stops the loop and returns false, and rows inserted before it stay
     * in place.
     */
    private boolean saveAchievementList(long rowId, SQLiteDatabase sqlDb, Collection<AchievementEntry> entries) {
        boolean result = true;

        AchievementDao table = new AchievementDao(sqlDb);
        AchievementRecord entry = new AchievementRecord();
        // The person row id is narrowed to int here, so it must fit in int range.
        entry.setPersonId((int) rowId);
        for (AchievementEntry achievement : entries) {
            if (achievement.getData() == null) {
                continue;
            }
            entry.setAchievementId(achievement.getAchievementId());
            entry.setData(achievement.getData());
            long achievementRowId = table.insert(entry);
            if (achievementRowId <= 0) {
                result = false;
                break;
            }
        }

        return result;
    }

    public boolean loadInto(String personId, AchievementsManager manager) {
        boolean result = false;

        if ((personId != null) && (personId.length() > 0)) {
            // Only a manager reporting isLoaded gets filled; otherwise false is returned before
            // the database is opened.
            if ((manager != null) && (manager.isLoaded())) {
                SQLiteDatabase sqlDb = database.getReadableDatabase();

                PersonDao personTable = new PersonDao(sqlDb);
                PersonRecord person = (PersonRecord) personTable.findFirst("PERSON_ID = "
                        + DatabaseUtils.sqlEscapeString(personId));
                if (person != null) {
                    long personRowId = person.getRowId();
                    AchievementDao achievementTable = new AchievementDao(sqlDb);
                    AchievementRecord entry;
                    for (AchievementEntry achievement : manager.getAchievements()) {
                        entry = (AchievementRecord) achievementTable.findFirst("PERSON_ID = '" + personRowId
                                + "' AND ACHIEVEMENT_ID = '" + achievement.getAchievementId() + "'");
                        // Entries with no stored row keep their current data.
                        if (entry != null) {
                            achievement.setData(entry.getAchievementData());
                        }
                    }
                    // True once the person row exists, even if no achievement rows matched.
                    result = true;
                }

                sqlDb.close();
            }
        }

        return result;
    }

    /**
     * Only updates an existing achievement row and never inserts, so a missing person or
     * achievement row returns false.
     */
    public boolean saveAchievementData(String personId, String achievementId, Object data) {
        boolean result = false;

        if ((personId != null) && (personId.length() > 0)) {
            if ((achievementId != null) && (achievementId.length() > 0)) {
                if (data != null) {
                    SQLiteDatabase sqlDb = database.getWritableDatabase();

                    PersonDao table = new PersonDao(sqlDb);
                    PersonRecord entry = (PersonRecord) table.findFirst("PERSON_ID = "
                            + DatabaseUtils.sqlEscapeString(personId));
                    if (entry != null) {
                        AchievementDao achievementTable = new AchievementDao(sqlDb);
                        long personRowId = entry.getRowId();
                        AchievementRecord achievement = (AchievementRecord) achievementTable.findFirst("PERSON_ID = '"
                                + personRowId + "' AND ACHIEVEMENT_ID = " + DatabaseUtils.sqlEscapeString(achievementId));
                        if (achievement != null) {
                            achievement.setData(data);
                            achievementTable.update(achievement);

                            // Set once the row is found and update is called; update's own return
                            // value is not read.
                            result = true;
                        }
                    }

                    sqlDb.close();
                }
            }
        }

        return result;
    }

}
