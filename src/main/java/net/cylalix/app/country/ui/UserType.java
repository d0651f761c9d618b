package net.cylalix.app.country.ui;

/**
 * User types, compared as strings with the server's "usertype" codes (student "0", teacher "1",
 * parent "2"). EDUCATOR, PVISITOR and VISITOR are states the client derives at login: a teacher
 * without a class, a parent or student without a class, and a user without an organisation.
 */
public enum UserType {
    STUDENT("0"), TEACHER("1"), PARENT("2"), EDUCATOR("3"), PVISITOR("4"), VISITOR("5");

    private final String code;

    UserType(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code;
    }
}
