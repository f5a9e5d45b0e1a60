/*
 * Holds an account number that nothing here can change after construction; toString renders it as
 * AccountVO{number=...}.
 */
package kd.fi.bd.vo;

/**
 * An account node's data.
 */
public class AccountVO {
    private String number;

    public AccountVO(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    @Override
    public String toString() {
        return "AccountVO{number=" + number + "}";
    }
}
