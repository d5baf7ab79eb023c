/*
 * Wraps a User in user_info and a ServerModel in server_info; the accessors for the latter are
 * named getServerModel and setServerModel but read and write server_info, and toString prints both
 * through their own toString.
 */
package com.ralvitix.live.models;

public class UserResponse {
   private User user_info;

    @Override
    public String toString() {
        return "UserResponse{" +
                "user_info=" + user_info +
                "'server_info=" + server_info +
                '}';
    }

    private ServerModel server_info;

    public User getUser_info() {
        return user_info;
    }

    public void setUser_info(User user_info) {
        this.user_info = user_info;
    }

    public ServerModel getServerModel() {
        return server_info;
    }

    public void setServerModel(ServerModel serverModel) {
        this.server_info = serverModel;
    }
}
