/*
 * Maps one JSON object onto nine typed fields through Jackson and keeps any other key it meets.
 * When reading, Jackson calls the annotated setter for each matching key and setAdditionalProperty
 * for every other key. When writing, it emits the fields in the JsonPropertyOrder sequence, skips
 * the null ones and adds the captured extra keys from getAdditionalProperties. Unknown keys
 * therefore survive a read-then-write instead of being lost.
 */
package com.fenvalor.pro.portasound.JSON;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * NON_NULL drops any field left unset, so a key missing on input is also missing on output rather
 * than written as null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "dial",
        "name",
        "dial_stripped",
        "band",
        "also_known_as",
        "genre",
        "clean_name",
        "unweighted_words",
        "location"
})
public class HighlightResult {

    @JsonProperty("dial")
    private Dial dial;
    @JsonProperty("name")
    private Name name;
    @JsonProperty("dial_stripped")
    private DialStripped dialStripped;
    @JsonProperty("band")
    private Band band;
    @JsonProperty("also_known_as")
    private AlsoKnownAs alsoKnownAs;
    @JsonProperty("genre")
    private Genre_ genre;
    @JsonProperty("clean_name")
    private CleanName cleanName;
    @JsonProperty("unweighted_words")
    private UnweightedWords unweightedWords;
    @JsonProperty("location")
    private Location location;
    // Ignored as a normal property and filled only by the any-setter. It starts as an empty map,
    // so put never meets null. A repeated unknown key overwrites the earlier value.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("dial")
    public Dial getDial() {
        return dial;
    }

    @JsonProperty("dial")
    public void setDial(Dial dial) {
        this.dial = dial;
    }

    @JsonProperty("name")
    public Name getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(Name name) {
        this.name = name;
    }

    @JsonProperty("dial_stripped")
    public DialStripped getDialStripped() {
        return dialStripped;
    }

    @JsonProperty("dial_stripped")
    public void setDialStripped(DialStripped dialStripped) {
        this.dialStripped = dialStripped;
    }

    @JsonProperty("band")
    public Band getBand() {
        return band;
    }

    @JsonProperty("band")
    public void setBand(Band band) {
        this.band = band;
    }

    @JsonProperty("also_known_as")
    public AlsoKnownAs getAlsoKnownAs() {
        return alsoKnownAs;
    }

    @JsonProperty("also_known_as")
    public void setAlsoKnownAs(AlsoKnownAs alsoKnownAs) {
        this.alsoKnownAs = alsoKnownAs;
    }

    @JsonProperty("genre")
    public Genre_ getGenre() {
        return genre;
    }

    @JsonProperty("genre")
    public void setGenre(Genre_ genre) {
        this.genre = genre;
    }

    @JsonProperty("clean_name")
    public CleanName getCleanName() {
        return cleanName;
    }

    @JsonProperty("clean_name")
    public void setCleanName(CleanName cleanName) {
        this.cleanName = cleanName;
    }

    @JsonProperty("unweighted_words")
    public UnweightedWords getUnweightedWords() {
        return unweightedWords;
    }

    @JsonProperty("unweighted_words")
    public void setUnweightedWords(UnweightedWords unweightedWords) {
        this.unweightedWords = unweightedWords;
    }

    @JsonProperty("location")
    public Location getLocation() {
        return location;
    }

    @JsonProperty("location")
    public void setLocation(Location location) {
        this.location = location;
    }

    // Returns the live map, not a copy, so a caller's edits appear in the next serialization; each
    // entry is written as a top-level key beside the fixed ones.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Jackson calls this for each key that matches none of the annotated properties; for example,
    // an input key "extra": 5 becomes the map entry extra -> 5.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
