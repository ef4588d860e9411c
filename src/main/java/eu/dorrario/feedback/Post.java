/*
 * Holds the feedback fields, which Gson writes under their own field names inside the post object.
 */
package eu.dorrario.feedback;

public class Post {
    String title;
    String content;
    String kind;
    String tags;
    String email;

    public Post(String title, String content, String kind, String tags, String email) {
        this.title = title;
        this.content = content;
        this.kind = kind;
        this.tags = tags;
        this.email = email;
    }
}
