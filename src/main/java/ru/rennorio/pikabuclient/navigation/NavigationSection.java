/*
 * Lists every navigation destination with a fixed integer id, which is used to save the selection.
 * A flag marks the sections that are highlighted and remembered when opened. fromId turns a stored
 * id back into its constant and throws for any id it does not know.
 */
package ru.rennorio.pikabuclient.navigation;

public enum NavigationSection {

    /**
     * Means "nothing saved"; its id, -1, is the default read from preferences.
     */
    None(-1),

    ShowHot(0, true),
    ShowBest(1, true),
    ShowFresh(2, true),
    ShowDiscussed(3, true),
    ShowAuthors(4, true),
    ShowTags(5, true),
    ShowStorage(6, true),
    ShowFeedback(7),
    ShowChangeStory(8),
    ShowTelegramBot(9),
    RemoveAds(10),
    GroupName(11),

    Profile(12),
    Settings(13),

    ProfileNews(14),
    ProfileComments(15),
    ProfileSaved(16),
    ProfileScores(17),
    ProfileStrawberry(18),
    ProfileMessages(19),
    ProfileFeed(20);

    public final int id;
    /**
     * True only for ShowHot through ShowStorage; the one-argument constructor sets false for all
     * the others.
     */
    public final boolean isSelectable;

    NavigationSection(int id, boolean isSelectable) {
        this.id = id;
        this.isSelectable = isSelectable;
    }

    NavigationSection(int id) {
        this(id, false);
    }

    public static NavigationSection fromId(int id) {
        // Checks each constant in turn. For example, 5 returns ShowTags, while an id such as 21
        // falls through to the exception.
        if (None.id == id) return None;
        else if (ShowHot.id == id) return ShowHot;
        else if (ShowBest.id == id) return ShowBest;
        else if (ShowFresh.id == id) return ShowFresh;
        else if (ShowDiscussed.id == id) return ShowDiscussed;
        else if (ShowAuthors.id == id) return ShowAuthors;
        else if (ShowTags.id == id) return ShowTags;
        else if (ShowStorage.id == id) return ShowStorage;
        else if (ShowFeedback.id == id) return ShowFeedback;
        else if (ShowChangeStory.id == id) return ShowChangeStory;
        else if (ShowTelegramBot.id == id) return ShowTelegramBot;
        else if (RemoveAds.id == id) return RemoveAds;
        else if (GroupName.id == id) return GroupName;
        else if (Profile.id == id) return Profile;
        else if (ProfileNews.id == id) return ProfileNews;
        else if (ProfileComments.id == id) return ProfileComments;
        else if (ProfileSaved.id == id) return ProfileSaved;
        else if (ProfileScores.id == id) return ProfileScores;
        else if (ProfileStrawberry.id == id) return ProfileStrawberry;
        else if (ProfileMessages.id == id) return ProfileMessages;
        else if (ProfileFeed.id == id) return ProfileFeed;
        else if (Settings.id == id) return Settings;

        throw new IllegalArgumentException(String.format("Nav id with id = %s not found.", id));
    }

}
