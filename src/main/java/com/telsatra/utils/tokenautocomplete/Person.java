package com.telsatra.utils.tokenautocomplete;

import java.io.Serializable;

/**
 * A token of ContactsCompletionView: a recipe tag kept as a name, with an email that is always
 * empty for tags. Serializable because the token view saves its tokens.
 */
public class Person implements Serializable {
    private String name;
    private String email;

    public Person(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    /**
     * The token view reads tokens as text through toString.
     */
    @Override
    public String toString() {
        return name;
    }

    /** Tags are the same when their name and email are. */
    @Override
    public boolean equals(Object other) {
        return other instanceof Person && name.equals(((Person) other).name) && email.equals(((Person) other).email);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + email.hashCode();
    }
}
