/*
 * Operations the navigation presenter calls on its screen: filling and clearing the drawer's
 * header and rows, marking a section, opening each destination and showing messages. hasItem and
 * hideItem let the presenter add or drop the remove-ads row without creating a duplicate.
 */
package ru.rennorio.pikabuclient.navigation;

import com.hannesdorfmann.mosby3.mvp.MvpView;

import java.util.List;

import ru.rennorio.pikabuclient.bus.SearchEvent;
import ru.rennorio.pikabuclient.data.api.model.Tag;
import ru.rennorio.pikabuclient.navigation.entries.NavigationEntry;
import ru.rennorio.pikabuclient.navigation.entries.NavigationHeader;

public interface NavigationView extends MvpView {
    void showItems(List<NavigationEntry> items);
    void showItem(NavigationEntry item);
    void clearItems();

    void showHeader(NavigationHeader header);
    /**
     * The presenter calls resetSelection before showSection, so the mark set by showSection is the
     * one that remains.
     */
    void resetSelection();
    void showSection(NavigationSection id);

    void showSearch(SearchEvent event);
    void showTag(Tag tag);
    void showRemoveAds();
    void showTelegramBot();
    void showFeedback();
    void showAuthentication();
    void showProfile();

    void showHot();
    void showBest();
    void showFresh();
    void showDiscussed();
    void showAuthors();
    void showTags();
    void showStorage();
    void showSettings();
    void showChangeStory();

    void showProfileNews();
    void showProfileFeed();
    void showProfileComments();
    void showProfileMessages();
    void showProfileSaved();
    void showProfileScores();
    void showProfileStrawberry();

    void showMessage(String message);

    boolean hasItem(NavigationSection id);
    void hideItem(NavigationSection id);
}
