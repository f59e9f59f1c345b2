/*
 * Plays a career match through the Phone helpers and saves twice from the screen that follows.
 * After each save it reads record 1 of the "GirlFI" record store directly and checks the two ints
 * stored there. It then reloads from the main menu and checks which teams come back.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 14: save writes record 1 of "GirlFI"; load goes on at the next opponent. */
public class SaveAndLoadTest {

    /**
     * Opens the store, creating it if absent, and requires exactly one record. It reads two ints
     * from record 1, and the finally block closes the store even when the assertion fails.
     */
    private static int[] record() throws Exception {
        RecordStore store = RecordStore.openRecordStore( "GirlFI", true );
        try {
            assertEquals( 1, store.getNumRecords() );
            DataInputStream in = new DataInputStream( new ByteArrayInputStream( store.getRecord( 1 ) ) );
            return new int[] { in.readInt(), in.readInt() };
        } finally {
            store.closeRecordStore();
        }
    }

    private static void save() {
        Phone.press( Phone.DOWN );
        Phone.press( Phone.SELECT );
        Phone.waitForState( 56 );
        Phone.waitForState( 65 );
    }

    private static void load() {
        Phone.toContinueMenu();
        Phone.press( Phone.DOWN );
        Phone.press( Phone.SELECT );
    }

    @Test
    public void saveWritesRecordOneAndLoadGoesOnAtTheNextOpponent() throws Exception {
        Phone.startGame();
        Phone.toMainMenu( false );
        load();
        // Loading before any save leads through two screens, each left with right soft, back to
        // the title.
        Phone.waitForState( 67 );
        Phone.press( Phone.RIGHT_SOFT );
        Phone.waitForState( 74 );
        Phone.press( Phone.RIGHT_SOFT );
        Phone.titleToMainMenu();

        Phone.toCareerMatch( 2 );
        Phone.endMatch( 1, 0 );
        Phone.waitForState( 65 );
        save();
        assertArrayEquals( new int[] { 2, 0 }, record() );
        // The second save still leaves exactly one record, with the second int following awayTeam:
        // {2,0} becomes {2,3}.
        Phone.set( "awayTeam", 3 );
        // UP undoes the DOWN left by the previous save, so save()'s DOWN lands on the same entry
        // again.
        Phone.press( Phone.UP );
        save();
        assertArrayEquals( new int[] { 2, 3 }, record() );

        Phone.press( Phone.DOWN );
        Phone.press( Phone.SELECT );
        Phone.titleToMainMenu();
        load();
        Phone.waitForState( 59 );
        assertEquals( 2, Phone.integer( "homeTeam" ) );
        // Loading the save {2,3} gives homeTeam 2 and awayTeam 4, so play resumes at the opponent
        // after the stored one.
        assertEquals( 4, Phone.integer( "awayTeam" ) );
    }
}
