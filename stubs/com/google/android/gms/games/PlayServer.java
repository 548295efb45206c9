/*
 * Stand-in for the Google Play Games servers (not the real service): one small in-process play
 * server for all the clients of the process. Each GoogleApiClient signs in as its own local player,
 * the same one after a sign-out. Quick match pairs two waiting players of the same variant (board
 * size); an invitation reaches the invitee through its listener, at its next connect or in its
 * inbox; a room carries byte messages between its players, and a player who leaves is reported to
 * the others. Achievements and leaderboard scores are kept per player from what the app sends.
 * Every callback is posted to the main looper.
 */
package com.google.android.gms.games;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Consumer;

public final class PlayServer {

    /** Status of a join whose invitation is gone (declined, withdrawn or taken). */
    public static final int STATUS_INVITATION_GONE = 1;

    /** Step totals of the incremental achievements, as set up for the game; the others unlock in one step. */
    private static final Map<String, Integer> TOTAL_STEPS = Map.ofEntries(
            Map.entry("achievement_moving_on", 10),
            Map.entry("achievement_advanced_player", 30),
            Map.entry("achievement_professional_player", 70),
            Map.entry("achievement_did_it_all", 4),
            Map.entry("achievement_master", 31),
            Map.entry("achievement_not_hard_3x3", 10),
            Map.entry("achievement_not_hard_6x6", 10),
            Map.entry("achievement_not_hard_8x8", 10),
            Map.entry("achievement_not_hard_10x10", 8),
            Map.entry("achievement_expert_3x3", 8),
            Map.entry("achievement_expert_6x6", 8),
            Map.entry("achievement_expert_8x8", 8),
            Map.entry("achievement_expert_10x10", 5));

    private static final PlayServer server = new PlayServer();

    private static final class Player {
        final Person person;
        boolean online = false;
        OnInvitationReceivedListener invitationListener = null;
        final Map<String, Integer> steps = new HashMap<>();
        final Set<String> unlocked = new TreeSet<>();
        final Map<String, Long> scores = new TreeMap<>();

        Player(Person person) {
            this.person = person;
        }
    }

    private final Map<GoogleApiClient, Player> players = new LinkedHashMap<>();
    private final Map<String, Invitation> invitations = new LinkedHashMap<>();
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    /** The players in each room (by room id), with the config each came in with. */
    private final Map<String, Map<String, RoomConfig>> members = new HashMap<>();
    private int lastId = 0;

    public static PlayServer get() {
        return server;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Posts a room callback to a player, who gets it if still in the room by then. */
    private void post(String roomId, String playerId, Consumer<RoomConfig> callback) {
        post(() -> {
            Map<String, RoomConfig> inRoom = members.get(roomId);
            if (inRoom != null && inRoom.containsKey(playerId)) {
                callback.accept(inRoom.get(playerId));
            }
        });
    }

    private Player player(String playerId) {
        for (Player player : players.values()) {
            if (player.person.g().equals(playerId)) {
                return player;
            }
        }
        return null;
    }

    /** Signs in the client's player (made at its first sign-in); the hint holds an invitation waiting for it. */
    public Bundle signIn(GoogleApiClient client) {
        Player player = players.get(client);
        if (player == null) {
            int number = players.size() + 1;
            player = new Player(new Person("player" + number, "Player " + number));
            players.put(client, player);
        }
        player.online = true;
        Bundle hint = new Bundle();
        List<Invitation> waiting = getInvitations(player.person.g());
        if (!waiting.isEmpty()) {
            hint.putSerializable(Games.EXTRA_INVITATION, waiting.get(0));
        }
        return hint;
    }

    public void signOut(GoogleApiClient client) {
        Player player = players.get(client);
        if (player != null) {
            player.online = false;
            player.invitationListener = null;
            leaveRooms(player);
        }
    }

    public Person getPerson(GoogleApiClient client) {
        Player player = players.get(client);
        return (player == null) ? null : player.person;
    }

    /** The signed-in players other than this one. */
    public List<Person> getOpponents(String playerId) {
        List<Person> opponents = new ArrayList<>();
        for (Player player : players.values()) {
            if (player.online && !player.person.g().equals(playerId)) {
                opponents.add(player.person);
            }
        }
        return opponents;
    }

    /** The invitations waiting for this player. */
    public List<Invitation> getInvitations(String playerId) {
        List<Invitation> waiting = new ArrayList<>();
        for (Invitation invitation : invitations.values()) {
            if (invitation.getInviteeId().equals(playerId)) {
                waiting.add(invitation);
            }
        }
        return waiting;
    }

    public void setInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
        players.get(client).invitationListener = listener;
    }

    private void tellInvitee(Invitation invitation, boolean removed) {
        Player invitee = player(invitation.getInviteeId());
        if (invitee != null && invitee.invitationListener != null) {
            OnInvitationReceivedListener listener = invitee.invitationListener;
            post(() -> {
                if (removed) {
                    listener.onInvitationRemoved(invitation.e());
                } else {
                    listener.onInvitationReceived(invitation);
                }
            });
        }
    }

    /**
     * Auto-match joins the room of a player waiting for the same variant, else opens a room; invitees
     * get invitations. A player is in one room at a time: it leaves the others.
     */
    public void createRoom(GoogleApiClient client, RoomConfig config) {
        Player player = players.get(client);
        leaveRooms(player);
        Person person = player.person;
        Room room = null;
        if (config.isAutoMatch()) {
            for (Room waiting : rooms.values()) {
                if (waiting.isAutoMatch() && waiting.getVariant() == config.getVariant() && waiting.getParticipants().size() == 1) {
                    room = waiting;
                    break;
                }
            }
        }
        if (room == null) {
            room = new Room("room" + (++lastId), person.g(), config.getVariant(), config.isAutoMatch());
            rooms.put(room.getRoomId(), room);
            members.put(room.getRoomId(), new LinkedHashMap<>());
        }
        Participant participant = enter(room, person, config);
        Room created = room;
        post(room.getRoomId(), person.g(), c -> c.a().onRoomCreated(0, created));
        for (String inviteeId : config.getInviteeIds()) {
            Invitation invitation = new Invitation("invitation" + (++lastId), participant, config.getVariant(), room.getRoomId(), inviteeId);
            invitations.put(invitation.e(), invitation);
            tellInvitee(invitation, false);
        }
        connectIfFull(room);
    }

    /** Joins the room of the config's invitation (leaving the others). */
    public void joinRoom(GoogleApiClient client, RoomConfig config) {
        Player player = players.get(client);
        leaveRooms(player);
        Person person = player.person;
        Invitation invitation = invitations.remove(config.getInvitationId());
        if (invitation == null) {
            post(() -> config.a().onJoinedRoom(STATUS_INVITATION_GONE, null));
            return;
        }
        Room room = rooms.get(invitation.getRoomId());
        enter(room, person, config);
        post(room.getRoomId(), person.g(), c -> c.a().onJoinedRoom(0, room));
        connectIfFull(room);
    }

    private Participant enter(Room room, Person person, RoomConfig config) {
        Participant participant = new Participant(person.g(), person.f());
        room.getParticipants().add(participant);
        members.get(room.getRoomId()).put(person.g(), config);
        return participant;
    }

    /** A room of two players is connected (one opponent is all this app asks for). */
    private void connectIfFull(Room room) {
        if (room.getParticipants().size() == 2) {
            for (String playerId : members.get(room.getRoomId()).keySet()) {
                post(room.getRoomId(), playerId, c -> c.a().onRoomConnected(0, room));
            }
        }
    }

    public void leaveRoom(GoogleApiClient client, RoomUpdateListener listener, String roomId) {
        leave(players.get(client), roomId);
        post(() -> listener.onLeftRoom(0, roomId));
    }

    private void leaveRooms(Player player) {
        for (String roomId : new ArrayList<>(members.keySet())) {
            leave(player, roomId);
        }
    }

    /** The others in the room are told, and the invitations into the room are withdrawn. */
    private void leave(Player player, String roomId) {
        Map<String, RoomConfig> inRoom = members.get(roomId);
        String playerId = player.person.g();
        if (inRoom != null && inRoom.remove(playerId) != null) {
            Room room = rooms.get(roomId);
            for (String peerId : inRoom.keySet()) {
                post(roomId, peerId, c -> c.d().onPeerLeft(room, Collections.singletonList(playerId)));
            }
            for (Iterator<Invitation> it = invitations.values().iterator(); it.hasNext();) {
                Invitation invitation = it.next();
                if (invitation.getRoomId().equals(roomId)) {
                    it.remove();
                    tellInvitee(invitation, true);
                }
            }
            if (inRoom.isEmpty()) {
                rooms.remove(roomId);
                members.remove(roomId);
            }
        }
    }

    /** The players in the inviter's room are told. */
    public void declineInvitation(GoogleApiClient client, String invitationId) {
        Invitation invitation = invitations.remove(invitationId);
        if (invitation != null) {
            String roomId = invitation.getRoomId();
            Room room = rooms.get(roomId);
            for (String playerId : members.get(roomId).keySet()) {
                post(roomId, playerId, c -> c.d().onPeerDeclined(room, Collections.singletonList(invitation.getInviteeId())));
            }
        }
    }

    public void sendMessage(GoogleApiClient client, byte[] messageData, String roomId, String recipientId) {
        String senderId = players.get(client).person.g();
        byte[] data = messageData.clone();
        post(roomId, recipientId, c -> c.c().onRealTimeMessageReceived(data, senderId));
    }

    public Set<String> getUnlockedAchievements(GoogleApiClient client) {
        return new TreeSet<>(players.get(client).unlocked);
    }

    public void unlockAchievement(GoogleApiClient client, String achievementId) {
        players.get(client).unlocked.add(achievementId);
    }

    public void incrementAchievement(GoogleApiClient client, String achievementId, int numSteps) {
        Player player = players.get(client);
        int total = TOTAL_STEPS.getOrDefault(achievementId, 1);
        int steps = Math.min(total, player.steps.getOrDefault(achievementId, 0) + numSteps);
        player.steps.put(achievementId, steps);
        if (steps == total) {
            player.unlocked.add(achievementId);
        }
    }

    /** The achievements screen: each achievement the player has, unlocked or with its steps. */
    public List<String> getAchievementLines(String playerId) {
        Player player = player(playerId);
        Set<String> ids = new TreeSet<>(player.unlocked);
        ids.addAll(player.steps.keySet());
        List<String> lines = new ArrayList<>();
        for (String id : ids) {
            lines.add(id + ": " + (player.unlocked.contains(id) ? "unlocked"
                    : player.steps.get(id) + "/" + TOTAL_STEPS.getOrDefault(id, 1)));
        }
        return lines;
    }

    /** Keeps the player's best score. */
    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        players.get(client).scores.merge(leaderboardId, score, Math::max);
    }

    public LeaderboardScore getScore(GoogleApiClient client, String leaderboardId) {
        return score(players.get(client), leaderboardId);
    }

    /** The player's score and rank among all the players, null if the player has no score there. */
    private LeaderboardScore score(Player player, String leaderboardId) {
        Long score = player.scores.get(leaderboardId);
        if (score == null) {
            return null;
        }
        long rank = 1;
        for (Player other : players.values()) {
            Long otherScore = other.scores.get(leaderboardId);
            if (otherScore != null && otherScore > score) {
                rank++;
            }
        }
        return new LeaderboardScore(rank, score);
    }

    /** The leaderboards screen: the player's score on each leaderboard. */
    public List<String> getLeaderboardLines(String playerId) {
        Player player = player(playerId);
        List<String> lines = new ArrayList<>();
        for (String id : player.scores.keySet()) {
            lines.add(id + ": " + score(player, id).c());
        }
        return lines;
    }
}
