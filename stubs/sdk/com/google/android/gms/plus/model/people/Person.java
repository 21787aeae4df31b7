// Stand-in for Google Play services' Plus Person: the id, name parts and image URL that
// SignInSignUpActivity reads of the signed-in person.
package com.google.android.gms.plus.model.people;

/**
 * Holds four strings in a plain class with a constructor; in Play services, Person and its Name
 * and Image are interfaces.
 */
public class Person {
    private final String id;
    private final Name name;
    private final Image image;

    public Person(String id, String givenName, String familyName, String imageUrl) {
        this.id = id;
        this.name = new Name(givenName, familyName);
        this.image = new Image(imageUrl);
    }

    public String getId() {
        return id;
    }

    public Name getName() {
        return name;
    }

    public Image getImage() {
        return image;
    }

    public static class Name {
        private final String givenName;
        private final String familyName;

        Name(String givenName, String familyName) {
            this.givenName = givenName;
            this.familyName = familyName;
        }

        public String getGivenName() {
            return givenName;
        }

        public String getFamilyName() {
            return familyName;
        }
    }

    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
