// Stand-in for Google Play services' Plus: Google+ is not rebuilt. PeopleApi.getCurrentPerson and
// AccountApi.getAccountName answer with the account set by GoogleSignInApi.setAccount (null when
// none is set); the image URL is a made-up one ending in "?sz=50", as Google+ gave.
package com.google.android.gms.plus;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Api<Void> API = new Api<>("Plus.API");
    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    private Plus() {
    }

    public static final class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            GoogleSignInAccount account = GoogleSignInApi.account();
            if (account == null) {
                return null;
            }
            return new Person(account.getId(), account.getGivenName(), account.getFamilyName(),
                    "https://lh3.googleusercontent.com/stand-in/" + account.getId() + "/photo.jpg?sz=50");
        }
    }

    public static final class Account {
        public String getAccountName(GoogleApiClient client) {
            GoogleSignInAccount account = GoogleSignInApi.account();
            return account == null ? null : account.getEmail();
        }
    }
}
