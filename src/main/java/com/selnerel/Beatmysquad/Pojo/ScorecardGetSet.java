/*
 * Models a cricket scorecard response as plain getters and setters, with no logic of its own. The
 * outer object carries success, message and data, and each element of data reuses this class for
 * one innings, using the name, scores and line lists instead. The innings lines are nested types
 * whose figures are all Strings, so callers must parse them before doing arithmetic and must
 * expect text that is not a number. No constructor is declared, so Java's default one leaves every
 * field false or null, including all the lists, which start null rather than empty.
 */
package com.selnerel.Beatmysquad.Pojo;

import java.util.ArrayList;

/**
 * One class serves as the response envelope and as each innings; the innings lines are the
 * static nested classes below.
 */
public class ScorecardGetSet {
    /**
     * Meaningful on the outer object only, but every innings entry in data carries these fields
     * too, because it is the same class.
     */
    boolean success;
    String message;
    /**
     * Each entry is one innings, in the order the list was given; nothing here sorts or filters
     * them.
     */
    ArrayList<ScorecardGetSet> data;
    /**
     * scores is kept as one string and did_not_bat as one string rather than a list; neither is
     * split or parsed here.
     */
    String name, scores, did_not_bat;
    ArrayList<Batsman> batsmen;
    ArrayList<Bowlers> bowlers;
    ArrayList<FallOfWickets> fall_of_wickets;
    /**
     * total and extras are lists even though an innings has a single total, so a reader takes an
     * element by index and must first handle a null or empty list.
     */
    ArrayList<Total> total;
    ArrayList<Extras> extras;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<ScorecardGetSet> getData() {
        return data;
    }

    public void setData(ArrayList<ScorecardGetSet> data) {
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScores() {
        return scores;
    }

    public void setScores(String scores) {
        this.scores = scores;
    }

    public String getDid_not_bat() {
        return did_not_bat;
    }

    public void setDid_not_bat(String did_not_bat) {
        this.did_not_bat = did_not_bat;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this object's data as
     * well.
     */
    public ArrayList<Batsman> getBatsmen() {
        return batsmen;
    }

    /**
     * Stores the caller's list reference as it is, with no copy and no null check.
     */
    public void setBatsmen(ArrayList<Batsman> batsmen) {
        this.batsmen = batsmen;
    }

    public ArrayList<Bowlers> getBowlers() {
        return bowlers;
    }

    public void setBowlers(ArrayList<Bowlers> bowlers) {
        this.bowlers = bowlers;
    }

    public ArrayList<FallOfWickets> getFall_of_wickets() {
        return fall_of_wickets;
    }

    public void setFall_of_wickets(ArrayList<FallOfWickets> fall_of_wickets) {
        this.fall_of_wickets = fall_of_wickets;
    }

    public ArrayList<Total> getTotal() {
        return total;
    }

    public void setTotal(ArrayList<Total> total) {
        this.total = total;
    }

    public ArrayList<Extras> getExtras() {
        return extras;
    }

    public void setExtras(ArrayList<Extras> extras) {
        this.extras = extras;
    }

    /**
     * One batting line.
     */
    public static class Batsman {
        /**
         * strike_rate is held as given; nothing here derives it from runs and balls, so the two
         * can disagree.
         */
        String name, how_out, runs, balls, fours, sixes, strike_rate;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getHow_out() {
            return how_out;
        }

        public void setHow_out(String how_out) {
            this.how_out = how_out;
        }

        public String getRuns() {
            return runs;
        }

        public void setRuns(String runs) {
            this.runs = runs;
        }

        public String getBalls() {
            return balls;
        }

        public void setBalls(String balls) {
            this.balls = balls;
        }

        public String getFours() {
            return fours;
        }

        public void setFours(String fours) {
            this.fours = fours;
        }

        public String getSixes() {
            return sixes;
        }

        public void setSixes(String sixes) {
            this.sixes = sixes;
        }

        public String getStrike_rate() {
            return strike_rate;
        }

        public void setStrike_rate(String strike_rate) {
            this.strike_rate = strike_rate;
        }
    }

    /**
     * One bowling line.
     */
    public static class Bowlers {
        /**
         * economy_rate is held as given, not derived from runs and overs.
         */
        String name, overs, maidens, runs, wickets, economy_rate;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getOvers() {
            return overs;
        }

        public void setOvers(String overs) {
            this.overs = overs;
        }

        public String getMaidens() {
            return maidens;
        }

        public void setMaidens(String maidens) {
            this.maidens = maidens;
        }

        public String getRuns() {
            return runs;
        }

        public void setRuns(String runs) {
            this.runs = runs;
        }

        public String getWickets() {
            return wickets;
        }

        public void setWickets(String wickets) {
            this.wickets = wickets;
        }

        public String getEconomy_rate() {
            return economy_rate;
        }

        public void setEconomy_rate(String economy_rate) {
            this.economy_rate = economy_rate;
        }
    }

    /**
     * One wicket: who fell, at what score and over, and its number.
     */
    public static class FallOfWickets {
        /**
         * number is a String, and the class does not order wickets by it; list order is all that
         * callers get.
         */
        String name, score_at_dismissal, overs_at_dismissal, number;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getScore_at_dismissal() {
            return score_at_dismissal;
        }

        public void setScore_at_dismissal(String score_at_dismissal) {
            this.score_at_dismissal = score_at_dismissal;
        }

        public String getOvers_at_dismissal() {
            return overs_at_dismissal;
        }

        public void setOvers_at_dismissal(String overs_at_dismissal) {
            this.overs_at_dismissal = overs_at_dismissal;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }
    }

    /**
     * The innings total.
     */
    public static class Total {
        /**
         * runrate is held as given, not computed from runs and overs.
         */
        String runs, wickets, overs, runrate;

        public String getRuns() {
            return runs;
        }

        public void setRuns(String runs) {
            this.runs = runs;
        }

        public String getWickets() {
            return wickets;
        }

        public void setWickets(String wickets) {
            this.wickets = wickets;
        }

        public String getOvers() {
            return overs;
        }

        public void setOvers(String overs) {
            this.overs = overs;
        }

        public String getRunrate() {
            return runrate;
        }

        public void setRunrate(String runrate) {
            this.runrate = runrate;
        }
    }

    /**
     * The innings extras.
     */
    public static class Extras {
        /**
         * total is stored separately from its parts, and nothing checks that it equals byes plus
         * legbyes, wides, noballs and penalty.
         */
        String total, byes, legbyes, wides, noballs, penalty;

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public String getByes() {
            return byes;
        }

        public void setByes(String byes) {
            this.byes = byes;
        }

        public String getLegbyes() {
            return legbyes;
        }

        public void setLegbyes(String legbyes) {
            this.legbyes = legbyes;
        }

        public String getWides() {
            return wides;
        }

        public void setWides(String wides) {
            this.wides = wides;
        }

        public String getNoballs() {
            return noballs;
        }

        public void setNoballs(String noballs) {
            this.noballs = noballs;
        }

        public String getPenalty() {
            return penalty;
        }

        public void setPenalty(String penalty) {
            this.penalty = penalty;
        }
    }
}
