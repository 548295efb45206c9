/*
 * Stand-in for the Play Games screens (not the real ones): select opponents, the invitation inbox,
 * achievements and leaderboards of the in-process play server (PlayServer), as plain lists. A tap
 * on an opponent or an invitation returns it as the result; Back cancels.
 */
package com.google.android.gms.games;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the screen named by the intent's action as a plain text list for the player id the intent
 * carries. A tap on an opponent returns that one id at once, while the Play Games select-opponents
 * screen lets the player pick several players and auto-match slots. Taps on the achievements or
 * leaderboards lists do nothing.
 */
public class PlayGamesActivity extends ListActivity {

    public static final String SELECT_OPPONENTS = "com.google.android.gms.games.SELECT_OPPONENTS";
    public static final String INBOX = "com.google.android.gms.games.SHOW_INBOX";
    public static final String ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final String LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
    private static final String EXTRA_PLAYER = "player";

    private List<Person> opponents;
    private List<Invitation> invitations;

    /** The screen for the signed-in player of this client. */
    public static Intent intent(GoogleApiClient apiClient, String screen) {
        return new Intent(apiClient.getContext(), PlayGamesActivity.class).setAction(screen)
                .putExtra(EXTRA_PLAYER, PlayServer.get().getPerson(apiClient).g());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String playerId = getIntent().getStringExtra(EXTRA_PLAYER);
        PlayServer server = PlayServer.get();
        List<String> lines = new ArrayList<>();
        switch (getIntent().getAction()) {
            case SELECT_OPPONENTS:
                opponents = server.getOpponents(playerId);
                for (Person opponent : opponents) {
                    lines.add(opponent.f());
                }
                break;
            case INBOX:
                invitations = server.getInvitations(playerId);
                for (Invitation invitation : invitations) {
                    lines.add(invitation.f().f() + " (" + invitation.i() + "x" + invitation.i() + ")");
                }
                break;
            case ACHIEVEMENTS:
                lines = server.getAchievementLines(playerId);
                break;
            default:
                lines = server.getLeaderboardLines(playerId);
                break;
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        if (opponents != null) {
            ArrayList<String> playerIds = new ArrayList<>();
            playerIds.add(opponents.get(position).g());
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, playerIds));
            finish();
        } else if (invitations != null) {
            setResult(RESULT_OK, new Intent().putExtra(Games.EXTRA_INVITATION, invitations.get(position)));
            finish();
        }
    }
}
