/*
 * Resolves one game from the host activity's intent and turns it into the box score screen.
 * onCreateView reads the sport flag and the game, falling back to a provider lookup by id, then
 * either shows the empty state or hands the game to bindGame. bindGame fills the two team headers
 * and the status line, then builds the period table: splitScores turns each team's comma separated
 * row into cells, teamRow pads and totals them, and makeRow inflates one TableRow per string
 * array. The baseball/softball flag is set once in onCreateView and read later by bindGame and
 * teamRow, so it must be set before any binding.
 */
package com.melvoto.android.core.fragment.olemiss;

import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.olemiss.GameData;
import com.melvoto.android.core.sal.olemiss.Team;
import com.symenix.android.base.util.Logger;

import java.util.HashMap;

/**
 * Box score of one game: both teams with their scores and a table of the score per period. The
 * game comes from the opening intent, either whole (EXTRA_GAME_DATA, from the schedule) or by id
 * (INTENT_GAME_ID, from the scoreboard, read back from the score_board table).
 * <p>
 * BoxScoreRows holds one row per team: "Vis" and "Home", the comma separated score of each period.
 * Baseball and softball (INTENT_IS_BASE_SOFT_BALL) end with runs, hits and errors, the hits and
 * errors coming from "VisHits", "VisErrors", "HomeHits" and "HomeErrors"; other sports end with the
 * total, and periods past TotalPeriods are overtimes.
 */
public class ViewBoxScoreFragment extends Fragment {

    private static final String TAG = ViewBoxScoreFragment.class.getSimpleName();

    public static final String INTENT_GAME_ID = "intent_game_id";
    public static final String EXTRA_GAME_DATA = "extra_game_data";
    public static final String INTENT_IS_BASE_SOFT_BALL = "intent_is_base_soft_ball";
    public static final String BASEBALL = "baseball";
    public static final String SOFTBALL = "softball";

    private static final String ROW_VISITOR = "Vis";
    private static final String ROW_HOME = "Home";

    /**
     * Decides both the column count (periods plus four instead of two) and whether periods past
     * TotalPeriods are labelled as overtimes.
     */
    private boolean mIsBaseSoftBall;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_box_score, container, false);

        Intent intent = getActivity().getIntent();
        mIsBaseSoftBall = intent.getBooleanExtra(INTENT_IS_BASE_SOFT_BALL, false);
        // A whole game in the intent wins; the id lookup only runs when no serialized game was
        // passed.
        GameData game = (GameData) intent.getSerializableExtra(EXTRA_GAME_DATA);
        if (game == null && intent.hasExtra(INTENT_GAME_ID)) {
            game = getScoreBoardGame(intent.getStringExtra(INTENT_GAME_ID));
        }

        // Null here covers a missing extra, a missing scoreboard row and JSON that failed to
        // parse.
        if (game == null) {
            view.findViewById(R.id.boxScoreContent).setVisibility(View.GONE);
            view.findViewById(R.id.boxScoreEmpty).setVisibility(View.VISIBLE);
        } else {
            bindGame(view, game);
        }
        return view;
    }

    /**
     * The scoreboard keeps each game as JSON with the same field names as GameData.
     */
    private GameData getScoreBoardGame(String gameId) {
        GameData game = null;
        Cursor cursor = getActivity().getContentResolver().query(TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.ScoreBoard),
                new String[]{"json"}, "id = ?", new String[]{gameId}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    game = new Gson().fromJson(cursor.getString(0), GameData.class);
                }
            } catch (Exception ex) {
                Logger.logException(TAG, ex);
            } finally {
                cursor.close();
            }
        }
        return game;
    }

    private void bindGame(View view, GameData game) {
        bindTeam(game.getVisTeam(), (NetworkImageView) view.findViewById(R.id.boxScoreVisLogo),
                (TextView) view.findViewById(R.id.boxScoreVisName), (TextView) view.findViewById(R.id.boxScoreVisScore));
        bindTeam(game.getHomeTeam(), (NetworkImageView) view.findViewById(R.id.boxScoreHomeLogo),
                (TextView) view.findViewById(R.id.boxScoreHomeName), (TextView) view.findViewById(R.id.boxScoreHomeScore));

        String status;
        // An empty period means a finished game, so the status shows the final label; otherwise
        // the period and its clock when present, e.g. "Q3" and "04:12" give "Q3 04:12".
        if (TextUtils.isEmpty(game.getPeriod())) {
            status = getString(R.string.box_score_final);
        } else {
            status = TextUtils.isEmpty(game.getPeriodTime()) ? game.getPeriod() : game.getPeriod() + " " + game.getPeriodTime();
        }
        ((TextView) view.findViewById(R.id.boxScoreStatus)).setText(status);
        ((TextView) view.findViewById(R.id.boxScoreVenue)).setText(TextUtils.isEmpty(game.getVenue()) ? "" : game.getVenue());

        HashMap<String, String> rows = game.getBoxScoreRows();
        TableLayout table = (TableLayout) view.findViewById(R.id.boxScoreTable);
        // The table is dropped only when neither team has a row; if one row is missing, that
        // team's splitScores is empty and its period cells fill with "-".
        if (rows == null || (rows.get(ROW_VISITOR) == null && rows.get(ROW_HOME) == null)) {
            table.setVisibility(View.GONE);
            view.findViewById(R.id.boxScoreEmpty).setVisibility(View.VISIBLE);
            return;
        }

        String[] visScores = splitScores(rows.get(ROW_VISITOR));
        String[] homeScores = splitScores(rows.get(ROW_HOME));
        // The column count covers the scheduled periods and any extra ones found in either row;
        // e.g. TotalPeriods 4 with a visitor row "7,3,0,10,3" gives 5 periods.
        int periods = Math.max(game.getTotalPeriods(), Math.max(visScores.length, homeScores.length));

        // header row: period numbers (overtimes as OT, OT2 ...), then the totals
        String[] header = new String[periods + (mIsBaseSoftBall ? 4 : 2)];
        header[0] = getString(R.string.box_score_team);
        for (int i = 0; i < periods; i++) {
            // Counts periods past regulation: with TotalPeriods 4, i = 4 gives overtime 1 and the
            // bare overtime label, i = 5 gives overtime 2 and the label followed by "2". Baseball
            // and softball keep numbering, so extra innings show as 10, 11 and so on.
            int overtime = i + 1 - game.getTotalPeriods();
            if (mIsBaseSoftBall || overtime <= 0) {
                header[i + 1] = String.valueOf(i + 1);
            } else {
                header[i + 1] = getString(R.string.box_score_overtime) + (overtime > 1 ? String.valueOf(overtime) : "");
            }
        }
        if (mIsBaseSoftBall) {
            header[periods + 1] = getString(R.string.box_score_runs);
            header[periods + 2] = getString(R.string.box_score_hits);
            header[periods + 3] = getString(R.string.box_score_errors);
        } else {
            header[periods + 1] = getString(R.string.box_score_total);
        }
        // Every array has the same length as the header, so the columns line up.
        table.addView(makeRow(header, true));
        table.addView(makeRow(teamRow(game.getVisTeam(), visScores, periods, rows, ROW_VISITOR), false));
        table.addView(makeRow(teamRow(game.getHomeTeam(), homeScores, periods, rows, ROW_HOME), false));
    }

    private void bindTeam(Team team, NetworkImageView logo, TextView name, TextView score) {
        // A missing team still binds its views: an empty logo address, an empty name and a score
        // of "0".
        ImageManager.Instance.setNetworkViewImage(team != null ? team.getLogo() : "", logo, R.drawable.teamlogo_default_gray, R.drawable.teamlogo_default_gray);
        name.setText(team == null || TextUtils.isEmpty(team.getName()) ? "" : team.getName());
        score.setText(team == null || TextUtils.isEmpty(team.getScore()) ? "0" : team.getScore());
    }

    /**
     * Builds one team's cells in the header's layout: the name (or the row key when there is
     * none), one cell per period, the total, and for baseball and softball the hits and errors
     * stored under rowKey + "Hits" and rowKey + "Errors".
     */
    private String[] teamRow(Team team, String[] scores, int periods, HashMap<String, String> rows, String rowKey) {
        String[] cells = new String[periods + (mIsBaseSoftBall ? 4 : 2)];
        cells[0] = team == null || TextUtils.isEmpty(team.getName()) ? rowKey : team.getName();
        int sum = 0;
        for (int i = 0; i < periods; i++) {
            // Periods past this team's own list show "-", as when the other team's row is longer.
            cells[i + 1] = i < scores.length ? scores[i] : "-";
            try {
                // Cells that are not whole numbers, such as "-" or the empty middle of "1,,2", add
                // nothing; e.g. "1,0,2" with no server score gives a total of "3".
                sum += Integer.parseInt(cells[i + 1]);
            } catch (NumberFormatException ex) {
                // "-" or "X": nothing scored
            }
        }
        // the team's score when the server sent it, else the sum of the periods
        cells[periods + 1] = team == null || TextUtils.isEmpty(team.getScore()) ? String.valueOf(sum) : team.getScore();
        if (mIsBaseSoftBall) {
            cells[periods + 2] = valueOrZero(rows.get(rowKey + "Hits"));
            cells[periods + 3] = valueOrZero(rows.get(rowKey + "Errors"));
        }
        return cells;
    }

    private static String valueOrZero(String value) {
        // Absent or empty values show as "0"; others are shown trimmed.
        return TextUtils.isEmpty(value) ? "0" : value.trim();
    }

    private static String[] splitScores(String csv) {
        if (TextUtils.isEmpty(csv)) {
            return new String[0];
        }
        // String.split drops trailing empty strings, so "1,2," yields two periods, not three;
        // trimming lets " 3" parse like "3".
        String[] scores = csv.split(",");
        for (int i = 0; i < scores.length; i++) {
            scores[i] = scores[i].trim();
        }
        return scores;
    }

    private TableRow makeRow(String[] cells, boolean header) {
        TableRow row = new TableRow(getActivity());
        for (int i = 0; i < cells.length; i++) {
            // Inflated against the row without attaching, so the cell gets TableRow layout params
            // before it is added.
            TextView cell = (TextView) LayoutInflater.from(getActivity()).inflate(
                    header ? R.layout.box_score_header_cell : R.layout.box_score_cell, row, false);
            cell.setText(cells[i]);
            // The first column holds the team name and sits left; the score cells are centered.
            cell.setGravity(i == 0 ? Gravity.LEFT | Gravity.CENTER_VERTICAL : Gravity.CENTER);
            row.addView(cell);
        }
        return row;
    }
}
