/*
 * Parses the answer to submitting a poll. The "scratchArr" part yields a total game count and a
 * sorted list of scratch games, while the same top-level object is also run through the polls and
 * compensations response parsers, so one answer refreshes all three sets of data.
 */
package il.co.calrivia.mcdonalds.server_responses;

import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.data.ScratchGame;
import il.co.calrivia.parser.Parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class SetPollResponse extends BaseServerRequestResponse implements Serializable {


    private static final long serialVersionUID = -6666010843330073849L;

    private GetUserPollsResponse userPollsResponse;
    private GetUserCompensationsResponse userCompnstionsResponse;
    private int totalGames;
    /**
     * Stays null until parseData runs.
     */
    private List<ScratchGame> scratchGames;

    public int getTotalGames(){
        return totalGames;
    }
    public List<ScratchGame> getScratchGames(){
        return scratchGames;
    }


    /**
     * Rebuilds the list on each call; "itemsArr" is an object keyed by game id, and sorting by
     * ScratchGame's natural order makes the result independent of key order.
     */
    private void setScratchGames(JSONObject scratchArr) {
        scratchGames = new ArrayList<>();
        JSONObject scratchGame = Parser.jsonParse(scratchArr, "itemsArr", new JSONObject());
        Iterator<String> gamesIds = scratchGame.keys();

        while (gamesIds.hasNext()) {
            String gameId = gamesIds.next();
            JSONObject jsonGame = Parser.jsonParse(scratchGame, gameId, new JSONObject());
            ScratchGame game = new ScratchGame(jsonGame);
            scratchGames.add(game);
        }
        Collections.sort(this.scratchGames);
    }


    public GetUserPollsResponse getUserPollsResponse() {
        return userPollsResponse;
    }
    public GetUserCompensationsResponse getUserCompnstionsResponse() {
        return userCompnstionsResponse;
    }


    @Override
    protected void parseData(JSONObject jsonObject) {
        JSONObject scratchJson = Parser.jsonParse(jsonObject, "scratchArr", new JSONObject());
        // The total is taken as sent, not counted from the parsed games, so it can differ from
        // scratchGames.size().
        totalGames = Parser.jsonParse(scratchJson, "total_games", 0);
        setScratchGames(scratchJson);
        // The polls and compensations are parsed from the top-level object, not from "scratchArr".
        // The object here is the answer's data, without the envelope createResponse reads.
        userPollsResponse = new GetUserPollsResponse();
        userPollsResponse.parseData(jsonObject);
        userCompnstionsResponse = new GetUserCompensationsResponse();
        userCompnstionsResponse.parseData(jsonObject);
    }
}
