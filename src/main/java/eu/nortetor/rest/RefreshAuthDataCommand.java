/*
 * Commands that copy the refresh token, access token, expiry and token type from an AuthData onto
 * a user and save them with updateAuthorizationData. RefreshCurrentUser writes to the global
 * current user and does nothing when that user or the AuthData is null. RefreshDbUser writes to a
 * given user and, when the database update succeeds and that user has the current user's id,
 * copies the same four values onto the in-memory current user so both copies agree.
 */
package eu.nortetor.rest;

import eu.jalrefen.library.interfaces.ICommand;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.User;
import eu.nortetor.library.AuthData;
import eu.nortetor.server.Constants;

public abstract class RefreshAuthDataCommand implements ICommand {

    /**
     * The source of the token values that execute copies.
     */
    protected AuthData mAuthData;

    public RefreshAuthDataCommand(AuthData authdata) {
        mAuthData = authdata;
    }

    public static class RefreshCurrentUser extends RefreshAuthDataCommand {

        public RefreshCurrentUser(AuthData authdata) {
            super(authdata);
        }

        @Override
        public void execute() {
            if (Constants.getInstance().getCurrnetUser() != null) {
                if (mAuthData != null) {
                    Constants.getInstance().getCurrnetUser().setRefreshToken(mAuthData.refreshToken);
                    Constants.getInstance().getCurrnetUser().setAccessToken(mAuthData.accessToken);
                    Constants.getInstance().getCurrnetUser().setTokenExpiredIn(mAuthData.expirationTime);
                    Constants.getInstance().getCurrnetUser().setTokenType(mAuthData.tokenType);
                    DatabaseManager.getInstance().getDBUsers().updateAuthorizationData(Constants.getInstance().getCurrnetUser());
                }
            }
        }
    }

    public static class RefreshDbUser extends RefreshAuthDataCommand {

        private User mUser;

        public RefreshDbUser(AuthData authdata, User user) {
            super(authdata);
            mUser = user;
        }

        @Override
        public void execute() {
            // Unlike RefreshCurrentUser, nothing is checked here: mAuthData and mUser must both be
            // non-null.
            mUser.setRefreshToken(mAuthData.refreshToken);
            mUser.setAccessToken(mAuthData.accessToken);
            mUser.setTokenExpiredIn(mAuthData.expirationTime);
            mUser.setTokenType(mAuthData.tokenType);
            // The in-memory current user is only updated when the database update returns true.
            if (DatabaseManager.getInstance().getDBUsers().updateAuthorizationData(mUser)) {
                User currentUser = Constants.getInstance().getCurrnetUser();
                // The users are matched by id because the current user may be a different object
                // for the same row.
                if ((currentUser != null) && (currentUser.getIdUser() == mUser.getIdUser())) {
                    currentUser.setRefreshToken(mUser.getRefreshToken());
                    currentUser.setAccessToken(mUser.getAccessToken());
                    currentUser.setTokenExpiredIn(mUser.getTokenExpiredIn());
                    currentUser.setTokenType(mUser.getTokenType());
                }
            }
        }
    }
}
