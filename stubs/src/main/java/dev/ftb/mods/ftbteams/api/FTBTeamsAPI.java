// Stand-in for FTB Teams (not available here): only what this mod calls.
package dev.ftb.mods.ftbteams.api;

public final class FTBTeamsAPI {
    private static final API INSTANCE = new API() {
        private final TeamManager manager = new TeamManager();

        @Override
        public boolean isManagerLoaded() {
            return true;
        }

        @Override
        public TeamManager getManager() {
            return manager;
        }
    };

    private FTBTeamsAPI() {
    }

    public static API api() {
        return INSTANCE;
    }

    public interface API {
        boolean isManagerLoaded();

        TeamManager getManager();
    }
}
