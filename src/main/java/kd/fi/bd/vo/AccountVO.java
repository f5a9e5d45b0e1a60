package kd.fi.bd.vo;

/**
 * An account node's data.
 */
public class AccountVO {
    private String number;

    public AccountVO() {
    }

    public AccountVO(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public String toString() {
        return "AccountVO{number=" + number + "}";
    }
}
