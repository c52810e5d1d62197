/*
 * Event carrying an account and a password, both fixed at construction with no setters.
 */
package cn.ixbetec.fire.events;

/**
 * 设置密码后自动登录用的账号和明文密码
 */
public class LoginEvent {
    private String account;
    private String password;

    public LoginEvent(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }
}
